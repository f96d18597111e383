/*
 * Covers the Business-only fleet screens and the trip statistics screen. Fleet data comes from
 * users and plans set on the standIn() server, while trip statistics come from TripSessionEntity
 * rows written to the app's Room database. launch() skips the first-start screens. until() idles
 * Compose on every poll, because the screens fill in after network or database queries complete.
 */
package com.dorvalio.ui

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import com.dorvalio.app
import com.dorvalio.data.db.DorvalioDatabase
import com.dorvalio.data.db.entities.TripSessionEntity
import com.dorvalio.data.prefs.AppPreferences
import com.dorvalio.data.repository.SubscriptionRepository
import com.dorvalio.signIn
import com.dorvalio.standIn
import com.dorvalio.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class FleetAndTripStatsTest {
    @get:Rule val compose = createEmptyComposeRule()

    /** Starts the app past splash, disclaimer and onboarding. */
    private fun launch(): ActivityScenario<MainActivity> {
        AppPreferences.setDisclaimerAccepted(true)
        AppPreferences.setOnboardingDone(true)
        // Moves the clock past the splash; the caller closes the scenario with use.
        return ActivityScenario.launch(MainActivity::class.java).also { compose.mainClock.advanceTimeBy(3500) }
    }

    /**
     * Scrolls first, because the target may lie beyond the visible part of a long list.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    /**
     * Calling waitForIdle before each check lets recomposition catch up with data that has
     * arrived.
     */
    private fun until(done: () -> Boolean) = waitUntil { compose.waitForIdle(); done() }

    @Test
    fun freeUserGetsTheBusinessLockedCardThatOpensThePaywall() {
        // A freshly signed-in user without a granted plan is a Free user.
        signIn(standIn())
        launch().use {
            compose.onNodeWithText("Više").performClick()
            // Free users still get a Fleet entry on the More tab; it leads to a locked card.
            click("Fleet")
            compose.onNodeWithText("🏢 Business funkcija").assertExists()
            assertTrue(compose.onAllNodesWithText("Flota").fetchSemanticsNodes().isEmpty())
            // Opens the paywall, which is recognised by its current-plan section.
            compose.onNodeWithText("Nadogradi na Business").performClick()
            compose.onNodeWithText("Trenutni plan").assertExists()
            compose.onNodeWithContentDescription("Zatvori").performClick()
            compose.onNodeWithText("Statistika vožnji").assertExists() // the fleet screen closed behind the paywall
        }
    }

    @Test
    fun businessUserSeesFleetMembersAndReportsFromTheServer() {
        val s = standIn()
        // Signs in as sef, the viewer; vozac exists only on the server.
        signIn(s, "sef")
        s.createUser("vozac", "lozinka1")
        // Both users get the same company name and appear together as fleet members.
        s.grantPlan("sef", "business", "Firma")
        s.grantPlan("vozac", "business", "Firma")
        // The figures the reports read: vozac has 120.4 km, 3 trips, 5 warnings and 2 radars; sef
        // has 30.0 km, 1 trip and 1 warning.
        s.user("vozac")!!.apply { distanceKm = 120.4; trips = 3; warnings = 5; radarsAdded = 2 }
        s.user("sef")!!.apply { distanceKm = 30.0; trips = 1; warnings = 1 }
        launch().use {
            // The plan arrives after launch, so the wait covers both the repository flag and the
            // Flota entry.
            until { SubscriptionRepository.isBusiness() && shown("Flota") }
            compose.onNodeWithText("Flota").performClick()
            // "Online (2)" counts both members, and the viewer is marked "(ti)".
            until { shown("Online (2)") && shown("sef (ti)") }
            compose.onNodeWithText("sef (ti)").assertExists()
            compose.onNodeWithText("vozac").assertExists()
            compose.onNodeWithText("Izvještaji").performClick()
            until { shown("PO VOZAČU") }
            compose.onNodeWithText("150 km").assertExists() // fleet totals: 120.4 + 30.0 km, 4 trips, 6 warnings
            compose.onNodeWithText("4").assertExists()
            compose.onNodeWithText("6").assertExists()
            // Only vozac added radars, so the fleet shows 2.
            compose.onNodeWithText("📷 2 radara").assertExists()
            val top = { name: String -> compose.onNodeWithText(name).fetchSemanticsNode().boundsInRoot.top }
            // vozac's 120.4 km ranks above sef's 30.0 km.
            assertTrue(top("vozac") < top("sef")) // longest distance first
        }
    }

    @Test
    fun tripStatsShowTheEmptyStateThenRoomSessionsWithTheirTotals() {
        standIn()
        launch().use {
            compose.onNodeWithText("Više").performClick()
            click("Statistika vožnji")
            // A fresh database has no sessions.
            until { shown("NEDAVNE VOŽNJE (0)") }
            compose.onNodeWithText("Još nema zabilježenih vožnji", substring = true).assertExists()
            compose.onNodeWithContentDescription("Nazad").performClick()

            // Writes through the same DAO the screen reads from, so the screen picks up the
            // sessions when it is reopened.
            val dao = DorvalioDatabase.getInstance(app()).tripSessionDao()
            // Timestamps are in ms; starting the sessions 2 hours apart keeps their order known.
            val hour = 3_600_000L
            runBlocking {
                // Session a covers 12,500 m over 3600 s with a top speed of 110, the values behind
                // the row "12.5 km · 60 min · max 110 km/h".
                dao.upsert(TripSessionEntity("a", 1_000 * hour, 1_000 * hour + hour, 12_500.0, 3, 110f, durationSec = 3600, speedCamCount = 2, sectionCount = 1))
                // Session b covers 2,600 m over 1200 s, which is 20 min.
                dao.upsert(TripSessionEntity("b", 1_002 * hour, 1_002 * hour + hour, 2_600.0, 1, 60f, durationSec = 1200, mobilePatrolCount = 1))
                // c has no end time, so it stays out of the completed count, the distance and the
                // average; counting it would make the distance read 16.0 km.
                dao.upsert(TripSessionEntity("c", 1_004 * hour, null, 900.0, 4, 50f, speedCamCount = 4)) // still running
            }
            // Reopening the screen runs its queries again with the three rows present.
            click("Statistika vožnji")
            // The totals load after the list, each a query of its own, the warnings last.
            until { shown("NEDAVNE VOŽNJE (3)") && shown("4") }
            // The scrollable list, used to bring rows below the visible area into view.
            val list = compose.onNode(hasScrollToNodeAction())
            compose.onNodeWithText("2").assertExists() // completed trips
            // 12.5 + 2.6 km, from sessions a and b.
            compose.onNodeWithText("15.1 km").assertExists()
            compose.onNodeWithText("40 min").assertExists() // average of 60 and 20 min
            compose.onNodeWithText("4").assertExists() // warnings of the completed trips
            // Each text must exist somewhere in the list, since performScrollToNode fails when
            // nothing matches.
            listOf("U toku", "Zadnja", "12.5 km · 60 min · max 110 km/h").forEach { list.performScrollToNode(hasText(it)) }
        }
    }
}
