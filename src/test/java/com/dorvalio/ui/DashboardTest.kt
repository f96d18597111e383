/*
 * Tests the Warnings tab against the standIn() server. launch() signs in, marks disclaimer and
 * onboarding as done, opens MainActivity, feeds one fix through MainScreenLocationCallback and
 * selects the tab. Hazards are then posted over HTTP with hazard(), and another feed() loads them.
 * All positions lie on one meridian, so each distance follows from latitude alone at about 111 km
 * per degree.
 */
package com.dorvalio.ui

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.dorvalio.data.prefs.AppPreferences
import com.dorvalio.location
import com.dorvalio.signIn
import com.dorvalio.standIn
import com.dorvalio.stubs.StandIn
import com.dorvalio.ui.screens.MainScreenLocationCallback
import com.dorvalio.viewmodel.MapViewModel
import com.dorvalio.waitUntil
import com.google.android.gms.location.LocationResult
import kotlin.jvm.internal.Ref
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The Warnings tab: hazards ahead by distance, all clear, the quick-add speed dial. The detail: RadarDetailTest. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h891dp")
class DashboardTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * The user's fixed position; every hazard and every fix is placed relative to it.
     */
    private val lat = 43.8563
    private val lng = 18.4131

    /** Reports a hazard [dLat] degrees north of the user on the stand-in, as another driver would. */
    private fun hazard(s: StandIn, type: String?, dLat: Double) = OkHttpClient().newCall(
        Request.Builder().url(s.baseUrl + if (type == null) "api/patrols" else "api/radars")
            .post("""{"type":"$type","lat":${lat + dLat},"lng":$lng}""".toRequestBody("application/json".toMediaType())).build()
    ).execute().close()

    private fun seen(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    /**
     * Vertical position in root coordinates, used to check on-screen order.
     */
    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top
    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    /** Feeds one fix at the user's point through the app's location callback and waits for the nearby load. */
    private fun feed(vm: MapViewModel) {
        // Builds a new callback with a NaN latitude on each call, so every call loads again even
        // when the position has not changed.
        MainScreenLocationCallback(vm, Ref.DoubleRef().apply { element = Double.NaN }, Ref.DoubleRef())
            .onLocationResult(LocationResult.create(listOf(location(lat, lng))))
        // The wait ends once the view model is no longer loading.
        waitUntil { !vm.uiState.value.isLoading }
    }

    /** Signs in, opens the app past splash on the Warnings tab and feeds one fix. */
    private fun launch(s: StandIn, body: (MapViewModel) -> Unit) {
        signIn(s)
        // Skips the first-start screens so the test lands on the main screen.
        AppPreferences.setDisclaimerAccepted(true); AppPreferences.setOnboardingDone(true)
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            compose.mainClock.advanceTimeBy(3500)
            lateinit var vm: MapViewModel
            // Taken from the activity, so this is the same instance its screens observe.
            sc.onActivity { vm = ViewModelProvider(it)[MapViewModel::class.java] }
            feed(vm)
            click("Upozorenja")
            // Runs inside use, so the activity closes when the body returns or throws.
            body(vm)
        }
    }

    @Test
    fun warningsTabShowsAllClearThenTheNearestRadarPatrolAndTrafficByDistance() {
        val s = standIn()
        launch(s) { vm ->
            waitUntil { seen("Sve čisto") }
            // 0.0135° north is about 1.5 km. This radar must stay hidden, because only the nearest
            // radar is shown.
            hazard(s, "FIXED", 0.0135)
            // 0.003° is about 333 m, which makes this the nearest enforcement radar.
            hazard(s, "MOBILE", 0.003)
            // A null type goes to the patrols endpoint; 0.0055° is about 611 m.
            hazard(s, null, 0.0055)
            // ACCIDENT and TRAFFIC_JAM are posted to the radars endpoint but are listed as
            // traffic; 0.018° is about 2.0 km.
            hazard(s, "ACCIDENT", 0.018)
            // 0.0014° is about 155 m. That is nearer than any radar, yet the entry belongs after
            // the patrol, in the traffic section.
            hazard(s, "TRAFFIC_JAM", 0.0014)
            // Hazards reach the tab through a nearby load, so another fix is fed after posting
            // them.
            feed(vm)
            waitUntil { seen("SAOBRAĆAJ NAPRIJED") }
            assertFalse(seen("Sve čisto"))
            // Only the nearest enforcement radar (traffic events don't count), then the patrol, then traffic nearest first.
            assertTrue(seen("Mobilni radar") && seen("333 m") && !seen("Fiksni radar"))
            // 611 m is the patrol, 155 m the jam and 2.0 km the accident.
            assertTrue(seen("Policijska patrola") && seen("611 m") && seen("155 m") && seen("2.0 km"))
            assertTrue(top("RADAR NAPRIJED") < top("Mobilni radar") && top("Mobilni radar") < top("Policijska patrola"))
            assertTrue(top("Policijska patrola") < top("SAOBRAĆAJ NAPRIJED") && top("SAOBRAĆAJ NAPRIJED") < top("Gužva"))
            // Within traffic, the jam at 155 m comes before the accident at 2.0 km.
            assertTrue(top("Gužva") < top("Saobraćajna nesreća"))
        }
    }

    @Test
    fun speedDialReportsAPatrolAndARadarAtTheUsersPosition() {
        val s = standIn()
        launch(s) {
            // Opens the speed dial by its content description.
            compose.onNodeWithContentDescription("Brza prijava").performClick()
            click("Policijska patrola")
            // Both the server record and the confirmation must appear before the checks run.
            waitUntil { s.patrols.size == 1 && seen("Patrola dodana") }
            // The report carries the fed fix as its position.
            assertEquals(listOf(lat, lng), listOf(s.patrols[0].lat, s.patrols[0].lng))
            assertFalse(seen("Radovi na putu"))
            click("OK")
            // The confirmation must be gone before the dial is opened again.
            waitUntil { !seen("Patrola dodana") }

            compose.onNodeWithContentDescription("Brza prijava").performClick()
            click("Saobraćajna nesreća")
            // An accident is stored among s.radars, so the list holds exactly this one. The
            // traffic section appears here without another fed fix.
            waitUntil { s.radars.size == 1 && seen("Dodano: accident") && seen("SAOBRAĆAJ NAPRIJED") }
            assertEquals(listOf("ACCIDENT", lat, lng), listOf(s.radars[0].type, s.radars[0].lat, s.radars[0].lng))
            // The earlier patrol and the new accident are both still listed.
            assertTrue(seen("Policijska patrola") && seen("Saobraćajna nesreća"))
        }
    }
}
