/*
 * Drives the route radar screen with Robolectric and Compose against a StandIn server. openRoute
 * signs in, launches MainActivity, runs an optional hook with the activity's MapViewModel and then
 * opens the route screen. The hook runs while the main screen is showing and before navigating.
 * The Premium test uses that hook to post radars along a straight Sarajevo–Banja Luka line and to
 * feed a first location fix. It then checks each row's kilometres and minutes against haversine
 * fractions of the whole distance. The free test checks that a locked card replaces the inputs and
 * leads to the plans screen.
 */
package com.dorvalio.ui

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.dorvalio.data.prefs.AppPreferences
import com.dorvalio.data.repository.SubscriptionRepository
import com.dorvalio.location
import com.dorvalio.signIn
import com.dorvalio.standIn
import com.dorvalio.stubs.StandIn
import com.dorvalio.ui.screens.MainScreenLocationCallback
import com.dorvalio.viewmodel.MapViewModel
import com.dorvalio.waitUntil
import com.google.android.gms.location.LocationResult
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import kotlin.jvm.internal.Ref

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class RouteRadarTest {
    /**
     * An empty rule attaches to whatever activity ActivityScenario launches, so each test launches
     * MainActivity itself.
     */
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Latitude to longitude pairs; along interpolates between them, and the expected kilometres
     * are derived from the same two points.
     */
    private val sarajevo = 43.8563 to 18.4131
    private val banjaLuka = 44.7722 to 17.1910

    /** Signs in (Premium when asked), starts the app at the main screen and opens the route screen from More. */
    private fun openRoute(premium: Boolean, before: (StandIn, MapViewModel) -> Unit = { _, _ -> }): ActivityScenario<MainActivity> {
        val s = standIn()
        signIn(s)
        if (premium) s.grantPlan("vozac", "premium")
        AppPreferences.setDisclaimerAccepted(true); AppPreferences.setOnboardingDone(true)
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.mainClock.advanceTimeBy(3500)
        // ViewModelProvider on the activity returns that activity's own MapViewModel instance, so
        // anything the hook does to it stays in place after navigation.
        scenario.onActivity { before(s, ViewModelProvider(it)[MapViewModel::class.java]) }
        compose.onNodeWithText("Više").performClick()
        // Waits until the fetched plan matches the requested one, so the route screen opens in the
        // state under test.
        waitUntil { SubscriptionRepository.isPremium() == premium }
        // The label may match more than one node, so the first one is scrolled into view and
        // clicked.
        compose.onAllNodesWithText("Radari na ruti")[0].performScrollTo().performClick()
        return scenario
    }

    /**
     * fetchSemanticsNodes returns an empty list on zero matches instead of failing, so this works
     * as a yes or no check.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    /**
     * Editable fields are skipped, so typed or prefilled input in the start and destination fields
     * never counts. Each node's list of texts is joined into one string.
     */
    private fun texts(part: String) = compose.onAllNodesWithText(part, substring = true).fetchSemanticsNodes()
        .filter { SemanticsProperties.EditableText !in it.config }.map { it.config[SemanticsProperties.Text].joinToString() }

    private fun addRadar(s: StandIn, lat: Double, lng: Double, type: String) {
        val body = """{"lat":$lat,"lng":$lng,"type":"$type","speedLimit":80}""".toRequestBody("application/json".toMediaType())
        // execute is synchronous, so the radar exists on the server before the call returns; close
        // releases the response.
        OkHttpClient().newCall(Request.Builder().url(s.baseUrl + "api/radars").post(body).build()).execute().close()
    }

    /** A point on the straight Sarajevo–Banja Luka line, as far along as [f], moved north by [offLat]. */
    private fun along(f: Double, offLat: Double = 0.0) =
        sarajevo.first + (banjaLuka.first - sarajevo.first) * f + offLat to sarajevo.second + (banjaLuka.second - sarajevo.second) * f

    @Test
    fun premiumUserRoutesFromMyLocationToAPickedPlaceAndSeesRadarsInKmOrderWithEtaAndAddress() {
        // The hook runs before the route screen opens, so the radars and the first fix are in
        // place when it appears.
        openRoute(premium = true) { s, vm ->
            // Added out of order; the one 2 km beside the route must be left out.
            listOf(0.8 to "FIXED", 0.1 to "SECTION", 0.5 to "RED_LIGHT").forEach { (f, t) -> along(f).let { addRadar(s, it.first, it.second, t) } }
            // 0.02° of latitude is about 2.2 km north of the 0.3 point.
            along(0.3, 0.02).let { addRadar(s, it.first, it.second, "MOBILE") }
            // "My location" comes from the app's location feed.
            MainScreenLocationCallback(vm, Ref.DoubleRef().apply { element = Double.NaN }, Ref.DoubleRef())
                .onLocationResult(LocationResult.create(listOf(location(sarajevo.first, sarajevo.second))))
        }.use {
            // The first two text inputs, in screen order, are the start and the destination.
            val (from, to) = compose.onAllNodes(hasSetTextAction()).let { it[0] to it[1] }
            // The start field is filled from the fix; either of two address forms is accepted.
            waitUntil { shown("Sarajevo, Bosna i Hercegovina") || shown("Obala Kulina bana") }
            // An empty destination is refused: the button is off and the keyboard action says why.
            compose.onNodeWithText("Pronađi radare na ruti").assertIsNotEnabled()
            // The keyboard action still fires on the empty destination while the button is
            // disabled.
            to.performImeAction()
            waitUntil { shown("Unesi polazište i odredište") }

            to.performTextInput("Banja")
            // Each poll moves the compose clock 100 ms ahead, so work the screen schedules on that
            // clock after typing can run before the suggestion is looked for.
            waitUntil { compose.mainClock.advanceTimeBy(100); shown("Banja Luka, Bosna i Hercegovina") }
            compose.onNodeWithText("Banja Luka, Bosna i Hercegovina").performClick()
            compose.onNodeWithText("Pronađi radare na ruti").performClick()
            // Waits until at least one result row has appeared.
            waitUntil { shown("km od starta") && shown("Banja Luka, Bosna i Hercegovina") }

            // For a text like "14,1 km od starta · za ~14 min" the groups are the whole match,
            // "14,1" and "14". The !! fails the test if any row breaks the pattern.
            val rows = texts("km od starta").map { Regex("""([\d.,]+) km od starta · za ~(\d+) min""").find(it)!!.groupValues }
            // A comma decimal becomes a point before parsing.
            val km = rows.map { it[1].replace(',', '.').toDouble() }
            assertEquals(3, km.size)
            assertEquals(km.sorted(), km)
            // haversine gives metres, so dividing by 1000 gives about 141 km here. The expected
            // rows are then about 14.1, 70.4 and 112.6 km, each within 0.5 km.
            val total = StandIn.haversine(sarajevo.first, sarajevo.second, banjaLuka.first, banjaLuka.second) / 1000
            listOf(0.1, 0.5, 0.8).zip(km).forEach { (f, k) -> assertEquals(f * total, k, 0.5) }
            // The stand-in drives at 60 km/h, so the ETA in minutes equals the km.
            rows.forEach { assertEquals(it[1].replace(',', '.').toDouble(), it[2].toDouble(), 1.0) }
            // Addresses: near each city its name; the middle one has none, and the list still stands.
            assertTrue(shown("Sarajevo, Bosna i Hercegovina"))
            // texts skips both input fields, so this count of 2 covers only the rows near each
            // end.
            assertEquals(2, texts(", Bosna i Hercegovina").size)

            // A route with no radars along it shows the empty message.
            to.performTextClearance()
            to.performTextInput("Mostar")
            waitUntil { compose.mainClock.advanceTimeBy(100); shown("Mostar, Bosna i Hercegovina") }
            compose.onNodeWithText("Mostar, Bosna i Hercegovina").performClick()
            compose.onNodeWithText("Pronađi radare na ruti").performClick()
            waitUntil { shown("Keine Blitzer auf der Strecke gefunden") }
            // No row from the previous route is left over.
            assertTrue(texts("km od starta").isEmpty())
        }
    }

    @Test
    fun freeUserGetsTheLockedCardThatLeadsToThePaywall() {
        // No hook runs, and no plan is granted.
        openRoute(premium = false).use {
            compose.onNodeWithText("💎 Premium funkcija").assertExists()
            // Zero text inputs means neither the start nor the destination field is rendered.
            assertTrue(compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty())
            compose.onNodeWithText("Nadogradi na Premium").performClick()
            compose.onNodeWithText("Planovi").assertExists()
        }
    }
}
