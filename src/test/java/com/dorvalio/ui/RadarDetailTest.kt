/*
 * Opens the radar detail from two places, the admin hazard list and the Warnings tab, and checks
 * that its actions reach the StandIn. Hazards and other drivers' comments are posted straight to
 * the StandIn over HTTP before launch. launch then signs in, optionally grants admin both on the
 * StandIn and in AppPreferences, and feeds one fix at the home point. The shared helpers
 * userActions and adminEdit run the same comment, confirm, vote, navigate and edit steps in each
 * test. Screen order is checked by comparing the top bounds of text nodes.
 */
package com.dorvalio.ui

import android.content.Intent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.dorvalio.app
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The radar detail from the admin hazard list and from the Warnings tab. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h891dp")
class RadarDetailTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * The home point for the fix; radars are placed north of it along the same longitude.
     */
    private val lat = 43.8563
    private val lng = 18.4131

    /** Posts to the stand-in as another driver would (a hazard, or with a token a comment). */
    private fun post(s: StandIn, path: String, json: String, token: String? = null) = OkHttpClient().newCall(
        Request.Builder().url(s.baseUrl + path).apply { token?.let { header("Authorization", "Bearer $it") } }
            .post(json.toRequestBody("application/json".toMediaType())).build()
    ).execute().close()

    /**
     * Places the radar dLat degrees north of home: 0.001 is about 111 m, 0.004 about 444 m and
     * 0.0135 about 1.5 km. A null limit is written as JSON null, and last() assumes the StandIn
     * appends the new radar.
     */
    private fun radar(s: StandIn, type: String, dLat: Double, limit: Int? = null): String {
        post(s, "api/radars", """{"type":"$type","lat":${lat + dLat},"lng":$lng,"speedLimit":$limit}""")
        return s.radars.last().id
    }

    private fun seen(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    /**
     * A smaller top means higher on screen; fetchSemanticsNode fails unless exactly one node has
     * the text.
     */
    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top
    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    /** Signs in (optionally as admin), opens the app past splash and feeds one fix at the home point. */
    private fun launch(s: StandIn, admin: Boolean, body: (MapViewModel) -> Unit) {
        signIn(s)
        // Admin is set both on the StandIn and in the local preference, so the server and the app
        // agree.
        if (admin) { s.makeAdmin("vozac"); AppPreferences.setAdmin(true) }
        AppPreferences.setDisclaimerAccepted(true); AppPreferences.setOnboardingDone(true)
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            compose.mainClock.advanceTimeBy(3500)
            lateinit var vm: MapViewModel
            sc.onActivity { vm = ViewModelProvider(it)[MapViewModel::class.java] }
            MainScreenLocationCallback(vm, Ref.DoubleRef().apply { element = Double.NaN }, Ref.DoubleRef())
                .onLocationResult(LocationResult.create(listOf(location(lat, lng))))
            // Waits until the hazards requested after the fix have loaded.
            waitUntil { !vm.uiState.value.isLoading }
            body(vm)
        }
    }

    /**
     * In the open detail of radar [id]: the stored comment loads, an empty comment is not sent, a new one is;
     * confirm, vote and open-in-maps each reach the stand-in or the system.
     */
    private fun userActions(s: StandIn, id: String) {
        waitUntil { seen("Komentari (1)") }
        click("Prikaži")
        waitUntil { seen("Stoji kod pumpe") }
        // A lambda, so each call counts the requests recorded so far.
        val posts = { s.requests.count { it.method == "POST" && it.path.endsWith("/comments") } }
        val before = posts()
        // The send button is the clickable node under the text field's ancestor; the first click
        // goes with the field still empty.
        val send = compose.onNode(hasClickAction() and hasAnyAncestor(hasSetTextAction()))
        send.performClick()
        compose.onNode(hasSetTextAction()).performTextInput("Još uvijek tu")
        send.performClick()
        waitUntil { s.comments.size == 2 && seen("Komentari (2)") && seen("Još uvijek tu") }
        // The count rose by exactly one, so the empty click sent nothing.
        assertEquals(listOf(before + 1, "Još uvijek tu"), listOf(posts(), s.comments.last().text))

        click("Da, tu je!")
        waitUntil { s.radars.first { it.id == id }.confirmations == 1 && seen("Potvrde: 1") }
        click("Tip?")
        click("Sekcijski radar")
        // Exactly one vote is stored, and it is SECTION.
        waitUntil { s.radars.first { it.id == id }.votes.values.toList() == listOf("SECTION") }
        assertFalse(seen("Koji je ovo tip?"))

        // Drains intents started earlier, so the next read returns the one from "Navigiraj".
        while (shadowOf(app()).nextStartedActivity != null) Unit
        click("Navigiraj")
        val maps = shadowOf(app()).nextStartedActivity
        val r = s.radars.first { it.id == id }
        assertEquals(Intent.ACTION_VIEW, maps.action)
        // The geo URI repeats the radar's stored coordinates as both location and query.
        assertEquals("geo:${r.lat},${r.lng}?q=${r.lat},${r.lng}", maps.data.toString())
    }

    /** Edits the open radar's limit in the admin dialog. */
    private fun adminEdit(s: StandIn, id: String) {
        click("Uredi")
        // performTextReplacement replaces the whole field, so the old limit of 80 leaves no digits
        // behind.
        compose.onNodeWithText("Ograničenje (km/h)").performTextReplacement("60")
        click("Sačuvaj")
        waitUntil { s.radars.first { it.id == id }.speedLimit == 60 && seen("Ograničenje: 60 km/h") }
    }

    @Test
    fun hazardListIsSortedByDistanceAndItsDetailAndAdminActionsReachTheStandIn() {
        val s = standIn()
        val fixed = radar(s, "FIXED", 0.0135, 80)
        val mobile = radar(s, "MOBILE", 0.001)
        post(s, "api/patrols", """{"lat":${lat + 0.004},"lng":$lng}""")
        // createUser's return value goes in as the bearer token, so the comment comes from another
        // account.
        post(s, "api/radars/$fixed/comments", """{"text":"Stoji kod pumpe"}""", s.createUser("drugi", "lozinka2"))
        launch(s, admin = true) {
            compose.onNodeWithText("Admin").performClick()
            // Nearest first, each with its distance label; unknown addresses leave no line.
            waitUntil { seen("1.5 km") }
            // 111 m (0.001°), 444 m (0.004°) and 1.5 km (0.0135°) must appear in that order from
            // top to bottom.
            assertTrue(top("111 m") < top("444 m") && top("444 m") < top("1.5 km"))
            assertTrue(seen("80 km/h") && seen("Policijska patrola"))

            click("Fiksni radar")
            userActions(s, fixed)
            adminEdit(s, fixed)
            waitUntil { seen("60 km/h") }
            compose.onNodeWithContentDescription("Zatvori").performClick()

            // Report goes only after its dialog; the list then drops the radar.
            click("Mobilni radar")
            click("Pogrešno")
            click("Odustani")
            // Cancelling the dialog sends no report.
            assertEquals(0, s.radars.first { it.id == mobile }.reports)
            click("Pogrešno")
            click("Prijavi")
            // One report is enough for the list to drop the radar.
            waitUntil { s.radars.first { it.id == mobile }.reports == 1 && !seen("Mobilni radar") }

            // The row's own delete asks first, then removes the radar on the stand-in and in the list.
            compose.onNodeWithContentDescription("Briši").performClick()
            click("Obriši")
            waitUntil { s.radars.none { it.id == fixed } && !seen("Fiksni radar") }
        }
    }

    @Test
    fun warningsTabDetailConfirmsVotesCommentsReportsAndLetsAnAdminEditAndDelete() {
        val s = standIn()
        val fixed = radar(s, "FIXED", 0.003, 80)
        val jam = radar(s, "TRAFFIC_JAM", 0.001)
        post(s, "api/radars/$fixed/comments", """{"text":"Stoji kod pumpe"}""", s.createUser("drugi", "lozinka2"))
        launch(s, admin = true) { vm ->
            compose.onNodeWithText("Upozorenja").performClick()
            click("Fiksni radar")
            userActions(s, fixed)
            adminEdit(s, fixed)
            click("Briši")
            click("Obriši")
            // Deleting from the detail also clears the selected radar in the view model.
            waitUntil { s.radars.none { it.id == fixed } && vm.uiState.value.selectedRadar == null && !seen("Fiksni radar") }

            click("Gužva")
            click("Pogrešno")
            click("Prijavi")
            // With the fixed radar deleted and the jam reported, no hazard is left, so the tab
            // shows its empty state.
            waitUntil { s.radars.first { it.id == jam }.reports == 1 && seen("Sve čisto") }
        }
    }

    @Test
    fun commentsShowNewestFirstWhenOpenedAfterAddingAndAfterReopening() {
        val s = standIn()
        val fixed = radar(s, "FIXED", 0.003, 80)
        val other = s.createUser("drugi", "lozinka2")
        post(s, "api/radars/$fixed/comments", """{"text":"Prvi komentar"}""", other)
        // Posted in this order, so newest first puts "Drugi komentar" above "Prvi komentar".
        post(s, "api/radars/$fixed/comments", """{"text":"Drugi komentar"}""", other)
        launch(s, admin = false) {
            compose.onNodeWithText("Upozorenja").performClick()
            click("Fiksni radar")
            waitUntil { seen("Komentari (2)") }
            click("Prikaži")
            waitUntil { seen("Prvi komentar") }
            assertTrue(top("Drugi komentar") < top("Prvi komentar"))
            compose.onNode(hasSetTextAction()).performTextInput("Treći komentar")
            compose.onNode(hasClickAction() and hasAnyAncestor(hasSetTextAction())).performClick()
            waitUntil { seen("Komentari (3)") }
            // The comment just added goes to the top at once.
            assertTrue(top("Treći komentar") < top("Drugi komentar"))
            compose.onNodeWithContentDescription("Zatvori").performClick()
            click("Fiksni radar")
            click("Prikaži")
            waitUntil { seen("Treći komentar") }
            // After closing and reopening, the whole list keeps newest-first order.
            assertTrue(top("Treći komentar") < top("Drugi komentar") && top("Drugi komentar") < top("Prvi komentar"))
        }
    }

    @Test
    fun aNonAdminSeesNoAdminActionsInTheDetail() {
        val s = standIn()
        radar(s, "FIXED", 0.003, 80)
        launch(s, admin = false) {
            compose.onNodeWithText("Upozorenja").performClick()
            click("Fiksni radar")
            waitUntil { seen("Da, tu je!") }
            // Without admin none of the three texts is shown, including the Admin tab.
            assertFalse(seen("Uredi") || seen("Briši") || seen("Admin"))
        }
    }
}
