/*
 * Tests MapViewModel with Robolectric against a StandIn server. The areas covered are nearby loads
 * with live and ghost patrols, the offline fallback to the Room cache, socket events and
 * reconnects, sign-in, account deletion, plan handling, the 150 m reload rule, and the speed and
 * proximity alerts. Hazards are posted straight to the server, so the view model learns of them
 * only through its own loads or socket messages. Every view model gets its own ViewModelStore,
 * recorded in stores and cleared after each test. Positions come from north, which adds metres as
 * latitude at a fixed longitude, so every distance in the assertions is a plain metre offset.
 */
package com.dorvalio.viewmodel

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.dorvalio.app
import com.dorvalio.data.model.RadarType
import com.dorvalio.data.prefs.AppPreferences
import com.dorvalio.data.repository.SubscriptionRepository
import com.dorvalio.location
import com.dorvalio.signIn
import com.dorvalio.standIn
import com.dorvalio.stubs.StandIn
import com.dorvalio.ui.screens.MainScreenLocationCallback
import com.dorvalio.util.LocationTracker
import com.dorvalio.util.bearingTo
import com.dorvalio.util.formatDistance
import com.dorvalio.util.haversineMeters
import com.dorvalio.waitUntil
import com.google.android.gms.location.LocationResult
import com.google.gson.Gson
import java.time.Duration
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The point every test loads around. For example, north(1000.0) = 43.85 + 1000 / 111195 ≈
 * 43.858993.
 */
private const val LAT = 43.85
private const val LNG = 18.41

/** Metres north of LAT, in degrees of latitude. */
private fun north(m: Double) = LAT + m / 111_195.0

@RunWith(RobolectricTestRunner::class)
class MapViewModelTest {
    /**
     * One entry per vm() call; clearViewModels clears them all after each test.
     */
    private val stores = mutableListOf<ViewModelStore>()

    /** Clearing the stores closes each view model's socket, as leaving the activity does. */
    @After fun clearViewModels() = stores.forEach { it.clear() }

    /**
     * A new store on each call gives a new MapViewModel rather than a shared one, built by
     * AndroidViewModelFactory with the test application.
     */
    private fun vm(): MapViewModel = ViewModelProvider(ViewModelStore().also { stores += it },
        ViewModelProvider.AndroidViewModelFactory(app()))[MapViewModel::class.java]

    /** Reports a hazard as another device would (patrol when [type] is null), so this app's cache stays empty. */
    private fun report(s: StandIn, lat: Double, lng: Double = LNG, type: String? = null, limit: Int? = null) {
        val body = Gson().toJson(mapOf("type" to type, "lat" to lat, "lng" to lng, "speedLimit" to limit))
        // A null type posts a patrol to api/patrols; any other type posts a radar to api/radars.
        OkHttpClient().newCall(Request.Builder().url(s.baseUrl + if (type == null) "api/patrols" else "api/radars")
            .post(body.toRequestBody("application/json".toMediaType())).build()).execute().close()
    }

    /** Runs [block] while the stand-in drops every connection, as an unreachable server does. */
    private fun offline(s: StandIn, block: () -> Unit) {
        s.down = true
        // finally resets down even when the block throws, so a failed assertion never leaves the
        // server unreachable for later steps.
        try { block() } finally { s.down = false }
    }

    /** A view model that has loaded around LAT, LNG; at least one radar must be there. */
    private fun loaded() = vm().also { vm ->
        vm.loadNearbyData(LAT, LNG)
        // A load that ends with no radars keeps this waiting until timeout, which is why at least
        // one radar must exist.
        waitUntil { !vm.uiState.value.isLoading && vm.uiState.value.radars.isNotEmpty() }
    }

    // ── Jobs ─────────────────────────────────────────────────

    @Test
    fun nearbyRadarsPatrolsAndGhostPatrolsLoad() {
        val s = standIn()
        report(s, LAT)
        // Moves the server's clock three hours ahead for everything that follows.
        s.clock = { System.currentTimeMillis() + 3 * 3_600_000L } // the first patrol expired an hour ago
        report(s, north(300.0))
        report(s, LAT, LNG + 0.01, "FIXED", 60)
        with(loaded().uiState.value) {
            // The older patrol still comes back, but as a ghost patrol, while the one at
            // north(300) is a live patrol.
            assertEquals(listOf(RadarType.FIXED to 60), radars.map { it.type to it.speedLimit })
            assertEquals(listOf(s.patrols[1].id), patrols.map { it.id })
            assertEquals(listOf(s.patrols[0].id), ghostPatrols.map { it.id })
            assertNull(error)
        }
    }

    @Test
    fun offlineTheRoomCacheServesWhatTheLastLoadBrought() {
        val s = standIn()
        report(s, LAT, type = "SECTION", limit = 80)
        report(s, north(200.0))
        // A view model with no earlier successful load gets an error and empty lists.
        offline(s) {
            val vm = vm().apply { loadNearbyData(LAT, LNG) }
            waitUntil { vm.uiState.value.error != null }
            assertTrue(vm.uiState.value.radars.isEmpty() && vm.uiState.value.patrols.isEmpty())
        }
        // One successful load fills the cache.
        loaded()
        offline(s) {
            // A new view model has no earlier state, so its data can only come from the cache.
            val vm = vm().apply { loadNearbyData(LAT, LNG) }
            waitUntil { !vm.uiState.value.isLoading }
            with(vm.uiState.value) {
                assertEquals(listOf(RadarType.SECTION to 80), radars.map { it.type to it.speedLimit })
                assertEquals(s.patrols.map { it.id }, patrols.map { it.id })
                // Coordinates come back from the cache unchanged to within 1e-9.
                assertEquals(s.radars[0].lat, radars[0].latitude, 1e-9)
                assertNull(error)
            }
        }
    }

    @Test
    fun socketEventsChangeTheListOnce() {
        val s = standIn()
        val vm = vm()
        // A positive online count shows the socket is connected before any event is sent.
        waitUntil { vm.uiState.value.onlineUsers > 0 }
        report(s, LAT, type = "FIXED") // another driver's radar arrives only as new_radar
        waitUntil { vm.uiState.value.radars.size == 1 }
        var added = false
        // The own report comes back both as the answer and as new_radar.
        vm.addRadar(RadarType.MOBILE, north(500.0), LNG, null, null, null, { added = true }, {})
        waitUntil { added }
        s.broadcast("radar_removed", mapOf("id" to s.radars[0].id)) // after new_radar on the same socket
        waitUntil { vm.uiState.value.radars.none { it.id == s.radars[0].id } }
        // Only the own MOBILE radar is left, and just once, although it arrived twice.
        assertEquals(listOf(s.radars[1].id), vm.uiState.value.radars.map { it.id })
    }

    @Test
    fun aSocketClosedByTheServerIsOpenedAgainAndItsEventsArrive() {
        val s = standIn()
        val token = signIn(s)
        val vm = vm()
        // The socket counts as identified once any message the server received contains the token.
        val identified = { s.wsMessages.any { token in it } }
        waitUntil(done = identified)
        // Cleared so only the new socket's messages count.
        s.wsMessages.clear()
        s.closeSockets()
        // The reconnect waits 10 s on the main looper's clock; the new socket identifies itself again.
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); identified() }
        // A radar event reaching the view model shows the new socket receives broadcasts.
        report(s, LAT, type = "FIXED")
        waitUntil { vm.uiState.value.radars.size == 1 }
    }

    @Test
    fun signInStoresTheTokenAndTakesThePlanFromTheServer() {
        val s = standIn()
        s.createUser("vozac", "lozinka1", "061111222")
        s.grantPlan("vozac", "premium")
        val vm = vm()
        var error: String? = null
        // A wrong password calls the failure callback and stores no token.
        vm.login("vozac", "kriva", {}, { error = it })
        waitUntil { error != null }
        assertNull(AppPreferences.getAuthToken())
        var done = false
        // Signs in with the third value given to createUser instead of the username.
        vm.login("061111222", "lozinka1", { done = true }, { error = it })
        waitUntil { done }
        assertEquals("vozac", AppPreferences.getUsername())
        assertEquals(s.user("vozac")!!.id, AppPreferences.getUserId())
        assertTrue(SubscriptionRepository.isPremium())
        val token = AppPreferences.getAuthToken()
        assertNotNull(token)
        // The latest subscription request carried the stored token, so the plan was fetched as
        // this user.
        assertEquals(token, s.requests.last { it.path == "/api/auth/subscription" }.token)
    }

    @Test
    fun deletingTheAccountReachesTheServerAndClearsAuthAndPlan() {
        val s = standIn()
        signIn(s)
        s.grantPlan("vozac", "premium")
        val vm = vm()
        waitUntil { SubscriptionRepository.isPremium() } // asked of the server when the view model starts
        var error: String? = null
        // A wrong password leaves both the server user and the stored token in place.
        vm.deleteAccount("kriva", {}, { error = it })
        waitUntil { error != null }
        assertNotNull(s.user("vozac"))
        assertNotNull(AppPreferences.getAuthToken())
        var done = false
        vm.deleteAccount("lozinka1", { done = true }, { error = it })
        waitUntil { done }
        assertNull(s.user("vozac"))
        assertNull(AppPreferences.getAuthToken())
        // The plan falls back to Free once the account is gone.
        assertEquals("Free", SubscriptionRepository.planName())
    }

    @Test
    fun planComesFromTheServerAndOnlyBusinessSendsThePosition() {
        val s = standIn()
        signIn(s)
        val vm = vm()
        waitUntil { vm.uiState.value.onlineUsers > 0 }
        runBlocking { SubscriptionRepository.refresh() }
        assertEquals("Free", SubscriptionRepository.planName())
        // This fix is given while the plan is still Free.
        vm.updatePositionAndSpeed(LAT, LNG, 10f)
        s.grantPlan("vozac", "business")
        runBlocking { SubscriptionRepository.refresh() }
        assertEquals("Free", SubscriptionRepository.planName()) // held for five minutes
        // clear drops the held plan, so the next refresh asks the server again.
        SubscriptionRepository.clear()
        runBlocking { SubscriptionRepository.refresh() }
        assertEquals("Business", SubscriptionRepository.planName())
        vm.updatePositionAndSpeed(north(100.0), LNG, 10f)
        // Waits until the server has stored a position for the user.
        waitUntil { s.user("vozac")!!.lat != null }
        assertEquals(north(100.0), s.user("vozac")!!.lat!!, 1e-9) // the Free fix was never sent: messages keep order
    }

    @Test
    fun aFixReloadsNearbyDataOnlyAfter150mFromTheLastLoad() {
        val s = standIn()
        report(s, LAT, type = "FIXED")
        val vm = vm()
        val cb = MainScreenLocationCallback(vm, Ref.DoubleRef().apply { element = Double.NaN }, Ref.DoubleRef().apply { element = Double.NaN })
        fun fix(lat: Double) = cb.onLocationResult(LocationResult.create(listOf(location(lat, LNG, 10f))))
        // One GET api/radars per nearby load.
        val loads = { s.requests.filter { it.method == "GET" && it.path == "/api/radars" } }
        fix(LAT)
        waitUntil { !vm.uiState.value.isLoading && vm.uiState.value.radars.size == 1 }
        // Only 100 m from the first load, so no reload starts.
        fix(north(100.0))
        assertFalse(vm.uiState.value.isLoading) // a load sets it at once
        fix(north(200.0)) // 100 m from the last fix, 200 m from the last load
        assertTrue(vm.uiState.value.isLoading)
        waitUntil { !vm.uiState.value.isLoading && loads().size == 2 }
        // The lat parameter of the second load's query is north(200.0) ≈ 43.851799.
        assertEquals(north(200.0), loads()[1].query!!.substringAfter("lat=").substringBefore('&').toDouble(), 1e-9)
        // The callback also passes the latest fix on to LocationTracker.
        assertEquals(north(200.0), LocationTracker.location!!.latitude, 1e-9)
        // 10 m/s in the fix shows as 36 km/h.
        assertEquals(36f, vm.uiState.value.currentSpeedKmh, 0.01f)
    }

    // ── Rules the HUD rests on ───────────────────────────────

    @Test
    fun speedAlertComparesWithTheClosestRadarLimitWithin500m() {
        val s = standIn()
        // A limit of 80 lies 200 m north and a limit of 50 lies 400 m south.
        report(s, north(200.0), type = "FIXED", limit = 80)
        report(s, north(-400.0), type = "FIXED", limit = 50)
        val vm = loaded()
        vm.updatePositionAndSpeed(LAT, LNG, 20f) // 72 km/h: over 50, but the closer radar allows 80
        assertNull(vm.uiState.value.speedAlert)
        // Standing at the 50 radar, the 80 one is 600 m away, past 500 m, so 50 applies.
        vm.updatePositionAndSpeed(north(-400.0), LNG, 20f)
        assertEquals(SpeedAlert(72, 50), vm.uiState.value.speedAlert)
        vm.updatePositionAndSpeed(north(-400.0), LNG, -1f) // unknown speed keeps the last
        assertEquals(SpeedAlert(72, 50), vm.uiState.value.speedAlert)
        // 600 m from the nearest radar, outside 500 m, so the alert clears.
        vm.updatePositionAndSpeed(north(-1000.0), LNG, 20f)
        assertNull(vm.uiState.value.speedAlert)
    }

    @Test
    fun nearestAlertTakesTheCloserOfRadarAndPatrolAndAPassedRadarAsksOnce() {
        val s = standIn()
        // The RED_LIGHT radar is 800 m north and the patrol 300 m south.
        report(s, north(800.0), type = "RED_LIGHT")
        report(s, north(-300.0))
        val vm = loaded()
        vm.updatePositionAndSpeed(LAT, LNG, 10f)
        // At LAT the patrol at 300 m beats the radar at 800 m; a null radarType marks a patrol.
        assertEquals(null to 300, vm.uiState.value.nearestAlert!!.let { it.radarType to it.distMeters.roundToInt() })
        vm.updatePositionAndSpeed(north(400.0), LNG, 10f) // patrol 700 m away: past its 500 m
        assertEquals(RadarType.RED_LIGHT to 400, vm.uiState.value.nearestAlert!!.let { it.radarType to it.distMeters.roundToInt() })
        vm.updatePositionAndSpeed(north(760.0), LNG, 10f) // 40 m short of it
        vm.updatePositionAndSpeed(north(880.0), LNG, 10f) // 80 m past: not yet 50 m beyond the closest
        assertNull(vm.uiState.value.proximityAlert)
        // The closest approach was 40 m at north(760). Here the radar is 100 m behind, 60 m past
        // that closest point, so the question appears.
        vm.updatePositionAndSpeed(north(900.0), LNG, 10f)
        assertEquals(s.radars[0].id, vm.uiState.value.proximityAlert?.id)
        vm.dismissProximityAlert()
        vm.updatePositionAndSpeed(north(800.0), LNG, 10f)
        vm.updatePositionAndSpeed(north(1000.0), LNG, 10f) // passed again within five minutes
        assertNull(vm.uiState.value.proximityAlert)
    }

    @Test
    fun geoHelpersKeepBearingInRangeAndDistancesInMetres() {
        // Due west gives 270 rather than −90, so bearings stay within 0–360; the loose tolerance
        // allows for the great-circle path.
        assertEquals(270.0, bearingTo(LAT, LNG, LAT, LNG - 0.1), 0.1)
        assertEquals(180.0, bearingTo(LAT, LNG, LAT - 0.1, LNG), 1e-6)
        assertEquals(0.0, bearingTo(LAT, LNG, LAT + 0.1, LNG), 1e-6)
        // north uses 111195 m per degree, so haversine over the same offset lands within 1 m.
        assertEquals(1000.0, haversineMeters(LAT, LNG, north(1000.0), LNG), 1.0)
        // 999.9 m prints as "999 m", so metres are cut rather than rounded up to 1000; 1500 m
        // switches to km with one decimal.
        assertEquals(listOf("999 m", "1.5 km"), listOf(formatDistance(999.9), formatDistance(1500.0)))
    }
}
