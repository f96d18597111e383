/*
 * Renders the phone app's first screens after a fresh install and saves each one as a PNG. The run
 * seeds the standIn() server, grants location permissions and launches MainActivity. It walks
 * through splash, disclaimer and onboarding by advancing the Compose clock and clicking, then
 * feeds one fix straight into MainScreenLocationCallback and visits three tabs. shot() relies on
 * GraphicsMode NATIVE so the window really draws pixels, and on the fixed screen qualifiers for a
 * stable size.
 */
package com.dorvalio.start

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.dorvalio.app
import com.dorvalio.data.api.RetrofitClient
import com.dorvalio.data.model.CreatePatrolRequest
import com.dorvalio.data.model.CreateRadarRequest
import com.dorvalio.location
import com.dorvalio.standIn
import com.dorvalio.ui.MainActivity
import com.dorvalio.ui.screens.MainScreenLocationCallback
import com.dorvalio.viewmodel.MapViewModel
import com.google.android.gms.location.LocationResult
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Start of the phone app (README): the stand-in, MainActivity from a fresh install, a location fix,
 * then the first screens one by one, each written to target/screens/. Asserts nothing.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class PhoneAppStart {
    /**
     * An empty rule attaches to whatever activity ActivityScenario launches instead of starting
     * one of its own.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun run() {
        val s = standIn()
        println("stand-in at ${s.baseUrl}")
        runBlocking {
            RetrofitClient.api.createRadar(CreateRadarRequest("FIXED", 43.8585, 18.4131, 50, null, "Kod škole"))
            RetrofitClient.api.createRadar(CreateRadarRequest("MOBILE", 43.8540, 18.4100, 60, null, null))
            RetrofitClient.api.createPatrol(CreatePatrolRequest(43.8600, 18.4160, "Kontrola brzine"))
        }
        // Granted before launch, so the activity starts with location access already in place.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            lateinit var activity: MainActivity
            // Keeps the activity so shot() can read its window and the ViewModel can be scoped to
            // it.
            sc.onActivity { activity = it }
            // The clock is advanced by hand. At 1500 ms the splash is still up; at 3500 ms in
            // total the disclaimer has replaced it.
            compose.mainClock.advanceTimeBy(1500)
            shot(activity, "1-splash")
            compose.mainClock.advanceTimeBy(2000)
            shot(activity, "2-disclaimer")
            // Both toggles are checked before accepting, because the accept button stays disabled
            // until both are set.
            val boxes = compose.onAllNodes(isToggleable())
            boxes[0].performScrollTo().performClick()
            boxes[1].performScrollTo().performClick()
            compose.onNodeWithText("Prihvatam i nastavljam").performScrollTo().performClick()
            shot(activity, "3-onboarding")
            compose.onNodeWithText("Preskoči").performClick()

            // Scoped to the activity, so this is the same MapViewModel instance the activity's
            // screens observe.
            val vm = ViewModelProvider(activity)[MapViewModel::class.java]
            // A NaN latitude means there is no previous position, so the first fix triggers a
            // nearby load.
            val refLat = Ref.DoubleRef().apply { element = Double.NaN }
            val refLng = Ref.DoubleRef().apply { element = Double.NaN }
            MainScreenLocationCallback(vm, refLat, refLng)
                .onLocationResult(LocationResult.create(listOf(location(43.8563, 18.4131, 13.9f))))
            // Polls for up to 10 s of wall time and idles the main looper on each pass so the
            // network result can be delivered. If no radar arrives, the run carries on and prints
            // zero.
            val end = System.currentTimeMillis() + 10_000
            while (vm.uiState.value.radars.isEmpty() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100)
            }
            println("nearby: ${vm.uiState.value.radars.size} radars, ${vm.uiState.value.patrols.size} patrols")
            // About 1.8 s of wall time and 3 s of Compose time let markers and animations settle
            // before the map shot.
            repeat(6) { Thread.sleep(300); shadowOf(Looper.getMainLooper()).idle(); compose.mainClock.advanceTimeBy(500) }
            shot(activity, "4-map")
            for ((tab, name) in listOf("Upozorenja" to "5-warnings", "Zajednica" to "6-social", "Više" to "7-more")) {
                compose.onNodeWithText(tab).performClick()
                // Gives each tab half a second and a looper drain before its screenshot.
                Thread.sleep(500); shadowOf(Looper.getMainLooper()).idle()
                shot(activity, name)
            }
        }
    }

    private fun shot(activity: Activity, name: String) {
        // Lets composition and layout finish, so the bitmap shows the current frame.
        compose.waitForIdle()
        val decor = activity.window.decorView
        // Sized to the decor view, which is the whole window including the system bars.
        val bmp = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        // The completion listener is empty. The copy completes when the main looper is drained on
        // the next line, before the bitmap is written.
        PixelCopy.request(activity.window, bmp, { }, Handler(Looper.getMainLooper()))
        shadowOf(Looper.getMainLooper()).idle()
        // The path is relative to the working directory. mkdirs creates target/screens when it is
        // missing, and an existing file of the same name is overwritten.
        val f = File("target/screens/$name.png").apply { parentFile!!.mkdirs() }
        // PNG is lossless, so the quality value of 100 has no effect.
        f.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen $name -> ${f.path}")
    }
}
