/*
 * Drives MainActivity's Map tab under Robolectric with native graphics and checks markers, the
 * HUD, following and recentring, the long-press form and quick reporting against the StandIn.
 * onMap sets the preferences and permissions, launches the activity, finds the osmdroid MapView in
 * the view tree and pushes two fixes through MainScreenLocationCallback. It then runs the test
 * body with a Map receiver. Hazards are seeded through DorvalioRepository before onMap, or through
 * the UI during it. Results are compared between the StandIn's radars, patrols and requests and
 * the marker ids read from the map's overlays. Time moves only when a test moves it, on two
 * clocks: the Compose main clock and the main looper.
 */
package com.dorvalio.ui

import android.Manifest
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.PixelCopy
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.dorvalio.app
import com.dorvalio.data.model.CreatePatrolRequest
import com.dorvalio.data.model.CreateRadarRequest
import com.dorvalio.data.prefs.AppPreferences
import com.dorvalio.data.repository.DorvalioRepository
import com.dorvalio.location
import com.dorvalio.standIn
import com.dorvalio.stubs.StandIn
import com.dorvalio.ui.screens.MainScreenLocationCallback
import com.dorvalio.viewmodel.MapViewModel
import com.dorvalio.waitUntil
import com.google.android.gms.location.LocationResult
import java.io.File
import java.time.Duration
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.FolderOverlay
import org.osmdroid.views.overlay.MapEventsOverlay
import org.osmdroid.views.overlay.Marker
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.annotation.GraphicsMode

/** The Map tab from MainActivity, fed a fix on Zmaja od Bosne (Sarajevo) through the app's own location callback. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// Wider than 320dp, a Compose dialog holding a text field never idles under Robolectric (robolectric#8460).
@Config(qualifiers = "w320dp-h690dp-xxhdpi")
class MapScreenTest {
    /**
     * The rule launches nothing itself; each test's ActivityScenario supplies the composition, and
     * the rule supplies node finders and the Compose clock that the tests advance by hand.
     */
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * The fix that every test feeds in; later checks compare the map centre's longitude and the
     * quick-added patrol's latitude with these two values.
     */
    private val lat = 43.8547
    private val lng = 18.3980

    /**
     * markerIds casts overlay 1 to FolderOverlay and each of its items to Marker, so a change in
     * overlay order or item type makes reading it throw ClassCastException.
     */
    private class Map(val activity: MainActivity, val vm: MapViewModel, val view: MapView) {
        /**
         * A getter, so each read rebuilds the set from the overlay as it is now, which lets until
         * loops poll it; comparing sets ignores marker order.
         */
        val markerIds get() = (view.overlays[1] as FolderOverlay).items.map { (it as Marker).id }.toSet()
    }

    /**
     * The disclaimer and onboarding flags and both location permissions are set before launch, so
     * the activity starts straight on the map with location allowed.
     */
    private fun onMap(s: StandIn, body: Map.() -> Unit) {
        AppPreferences.setDisclaimerAccepted(true)
        AppPreferences.setOnboardingDone(true)
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // use closes the scenario after the body, and also when an assertion in it throws.
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            compose.mainClock.advanceTimeBy(3500)
            lateinit var map: Map
            // onActivity runs on the main thread and assigns the lateinit before the next line
            // reads it; findMap returning null makes the !! throw here rather than later.
            sc.onActivity { a -> map = Map(a, ViewModelProvider(a)[MapViewModel::class.java], findMap(a.window.decorView)!!) }
            // The fix goes through MainScreen's callback; a second one at the same place sees the loaded hazards.
            val callback = MainScreenLocationCallback(map.vm, Ref.DoubleRef().apply { element = Double.NaN }, Ref.DoubleRef())
            callback.onLocationResult(LocationResult.create(listOf(location(lat, lng))))
            // The second fix is sent only after the recent-expired request has been seen, loading
            // has finished and a road name has been resolved, so that it meets the hazards already
            // loaded.
            waitUntil { s.requests.any { it.path == "/api/patrols/recent-expired" } && !map.vm.uiState.value.isLoading && map.vm.uiState.value.roadName != null }
            callback.onLocationResult(LocationResult.create(listOf(location(lat, lng))))
            // The opening centre's settle delay (ResetProgrammaticMove) runs on the Compose clock.
            compose.mainClock.advanceTimeBy(1000)
            // The body runs with Map as receiver, so view, vm, activity and markerIds are in scope
            // without qualification.
            map.body()
        }
    }

    /**
     * Unlike plain waitUntil, each poll first idles Compose, so node queries in done see semantics
     * from the latest recomposition.
     */
    private fun until(done: () -> Boolean) = waitUntil { compose.waitForIdle(); done() }

    /**
     * Depth-first, in child order; returns the first MapView it meets, or null when the tree has
     * none.
     */
    private fun findMap(v: View): MapView? =
        v as? MapView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findMap(g.getChildAt(it)) } }

    /**
     * Pixels come from the current projection, so the same point maps elsewhere after a pan or
     * zoom; dy moves the touch upward on screen, and down and event times are both now.
     */
    private fun MapView.event(action: Int, p: GeoPoint, dy: Int = 0): MotionEvent {
        val px = projection.toPixels(p, null)
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, px.x.toFloat(), px.y.toFloat() - dy, 0)
    }

    @Test
    fun mapShowsMarkersAndHudForNearestAndMarkerTapOpensDetail() {
        // Both hazards go through the repository before launch, so they already exist when the
        // first fix loads hazards; single() below throws unless exactly one of each was stored.
        val s = standIn()
        runBlocking {
            // About 250 m from the fix, while the patrol at 43.8560, 18.4050 is about 580 m away
            // (0.0013° north ≈ 144 m, 0.007° east ≈ 562 m), so the radar is the nearer one.
            DorvalioRepository(app()).createRadar(CreateRadarRequest("FIXED", 43.8540, 18.3950, 60, null, null))
            DorvalioRepository(app()).createPatrol(CreatePatrolRequest(43.8560, 18.4050, null))
        }
        val radarId = s.radars.single().id
        val patrolId = s.patrols.single().id
        onMap(s) {
            until { markerIds == setOf(radarId, patrolId) }
            // The HUD names the nearest hazard, the radar about 250 m away.
            compose.onNodeWithText("FIKSNI RADAR").assertExists()
            // onAllNodes with isNotEmpty accepts the road name shown more than once, where
            // onNodeWithText would fail on a duplicate.
            assertTrue(compose.onAllNodesWithText("Zmaja od Bosne").fetchSemanticsNodes().isNotEmpty())
            // The map opened on Sarajevo's centre before the fix: a pan stops following, "Centriraj" brings it
            // to the user and following stays on. The camera animation (looper clock, frames paced) and the
            // settle delay (Compose clock) advance in step, as in real time.
            view.controller.setCenter(GeoPoint(43.87, 18.43))
            until { compose.onAllNodesWithContentDescription("Centriraj").fetchSemanticsNodes().isNotEmpty() }
            // With autoAdvance off, the Compose clock moves only in the steps below, so it cannot
            // run ahead of the looper.
            compose.mainClock.autoAdvance = false
            compose.onNodeWithContentDescription("Centriraj").performClick()
            ShadowChoreographer.setPaused(true)
            // Twenty steps of 100 ms move both clocks by 2 s in total, in lockstep.
            repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); compose.mainClock.advanceTimeBy(100) }
            ShadowChoreographer.setPaused(false)
            compose.mainClock.autoAdvance = true
            // 1e-4 degrees of longitude is about 8 m at this latitude (0.0001 × 80.3 km).
            assertEquals(lng, view.mapCenter.longitude, 1e-4)
            assertTrue(compose.onAllNodesWithContentDescription("Centriraj").fetchSemanticsNodes().isEmpty())

            // The bitmap matches the decor view's size; result stays at -1 until PixelCopy calls
            // back on the main looper.
            val bmp = Bitmap.createBitmap(activity.window.decorView.width, activity.window.decorView.height, Bitmap.Config.ARGB_8888)
            var result = -1
            PixelCopy.request(activity.window, bmp, { result = it }, Handler(Looper.getMainLooper()))
            waitUntil { result == PixelCopy.SUCCESS }
            // The path is relative to the working directory, and mkdirs creates target/screens if
            // it is missing; PNG ignores the quality of 100.
            File("target/screens/map.png").apply { parentFile!!.mkdirs() }.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }

            // A real tap on the radar's icon (anchored at its bottom centre) opens its detail.
            val at = GeoPoint(43.8540, 18.3950)
            // 60 px is 20 dp at xxhdpi's density of 3; it lifts the tap from the icon's bottom
            // edge into its body.
            view.dispatchTouchEvent(view.event(MotionEvent.ACTION_DOWN, at, 60))
            view.dispatchTouchEvent(view.event(MotionEvent.ACTION_UP, at, 60))
            // Advances the main looper so that work the tap posted with a delay runs before the
            // view model is polled.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            until { vm.uiState.value.selectedRadar?.id == radarId }
            // A freshly created radar has no confirmations, so the detail shows zero.
            compose.onNodeWithText("Potvrde: 0").assertExists()
        }
    }

    @Test
    fun followingStaysOnWhenTheMapOpensAndWhenItIsOpenedAgainUntilAUserPan() {
        onMap(standIn()) {
            val recentre = { compose.onAllNodesWithContentDescription("Centriraj").fetchSemanticsNodes().isNotEmpty() }
            // Right after onMap, following is on, so no recentre button is shown.
            assertFalse(recentre())
            compose.onNodeWithText("Upozorenja").performClick()
            compose.onNodeWithText("Mapa").performClick()
            // Same 1000 ms settle advance as in onMap, needed after the map is opened again.
            compose.mainClock.advanceTimeBy(1000)
            assertFalse(recentre())
            // A drag as a finger makes it: down, moves past the touch slop, up.
            val map = findMap(activity.window.decorView)!!
            val t = SystemClock.uptimeMillis()
            val y = map.height / 2f
            // All four events share downTime t; x runs 200, 350, 500, 650 px at t, t+50, t+100,
            // t+150 ms, a 450 px horizontal drag at mid height.
            listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).forEachIndexed { i, action ->
                map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50L * i, action, 200f + 150f * i, y, 0))
            }
            until { recentre() }
        }
    }

    @Test
    fun longPressFormSuggestsThePressedRoadsLimitAndAddsARadarThatReachesStandInAndMap() {
        val s = standIn()
        onMap(s) {
            // On Maršala Tita (40 km/h), 1.2 km from the user's road (60 km/h).
            val at = GeoPoint(43.8591, 18.4165)
            (view.overlays[0] as MapEventsOverlay).onLongPress(view.event(MotionEvent.ACTION_DOWN, at), view)
            compose.onNodeWithText("Nova prijava").assertExists()
            // The road's limit suggestion arrives asynchronously, so the test polls for it before
            // submitting.
            until { compose.onAllNodesWithText("OpenStreetMap prijedlog: 40 km/h").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("Dodaj").performClick()
            // Plain waitUntil suffices because only the StandIn's list is checked here.
            waitUntil { s.radars.size == 1 }
            val r = s.radars.single()
            // The form's limit comes prefilled from the pressed road's OSM limit.
            assertEquals("FIXED", r.type)
            assertEquals(40, r.speedLimit)
            // 1e-4 degrees of latitude is about 11 m, so the radar lies where the press was.
            assertEquals(at.latitude, r.lat, 1e-4)
            until { markerIds == setOf(r.id) }
            assertTrue(compose.onAllNodesWithText("Nova prijava").fetchSemanticsNodes().isEmpty())
        }
    }

    @Test
    fun quickAddSheetAddsRadarAndPatrolAtUserPosition() {
        val s = standIn()
        onMap(s) {
            compose.onNodeWithContentDescription("Prijavi", useUnmergedTree = true).performClick()
            compose.onNodeWithText("Mobilni radar").performClick()
            waitUntil { s.radars.size == 1 }
            compose.onNodeWithContentDescription("Prijavi", useUnmergedTree = true).performClick()
            compose.onNodeWithText("Policijska patrola").performClick()
            waitUntil { s.patrols.size == 1 }
            // The quick-add radar is stored as MOBILE.
            assertEquals("MOBILE", s.radars.single().type)
            // A 1e-9 tolerance means the patrol is stored at the fix's own latitude, with no
            // offset or snapping.
            assertEquals(lat, s.patrols.single().lat, 1e-9)
            until { markerIds == setOf(s.radars.single().id, s.patrols.single().id) }
        }
    }
}
