/*
 * Tests account and plan flows on MainActivity's More tab, plus SaveProfileAction and userRankFor
 * called directly. Most tests sign in through the StandIn or the UI and launch with openMore. They
 * then act through helpers that scroll a node into view before typing or clicking, and check
 * AppPreferences, SubscriptionRepository and the StandIn's users and recorded requests. The last
 * test builds a MapViewModel from the test-owned ViewModelStore, which the @After method clears.
 * The waits use until, so Compose recomposes between polls of state filled in on other threads.
 */
package com.dorvalio.ui

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ActivityScenario
import com.dorvalio.app
import com.dorvalio.data.model.SubscriptionPlan
import com.dorvalio.data.prefs.AppPreferences
import com.dorvalio.data.repository.SubscriptionRepository
import com.dorvalio.signIn
import com.dorvalio.standIn
import com.dorvalio.stubs.StandIn
import com.dorvalio.ui.screens.SaveProfileAction
import com.dorvalio.ui.screens.userRankFor
import com.dorvalio.viewmodel.MapViewModel
import com.dorvalio.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val store = ViewModelStore()

    /** Closes the view model's socket, so that it reconnects in no later test. */
    @After fun clearViewModels() = store.clear()

    /** Starts the app past splash, disclaimer and onboarding and opens the More tab. */
    private fun openMore(): ActivityScenario<MainActivity> {
        AppPreferences.setDisclaimerAccepted(true)
        AppPreferences.setOnboardingDone(true)
        // The scenario is returned so each test's use closes it; splash is skipped on the Compose
        // clock and More is opened before returning.
        return ActivityScenario.launch(MainActivity::class.java).also {
            compose.mainClock.advanceTimeBy(3500)
            compose.onNodeWithText("Više").performClick()
        }
    }

    /**
     * Fails if the text matches no node or more than one; scrolls first so nodes below the fold
     * can take input.
     */
    private fun node(text: String): SemanticsNodeInteraction = compose.onNodeWithText(text).performScrollTo()
    /**
     * Clearing first replaces any prefilled value; each call to node looks the field up again.
     */
    private fun type(label: String, text: String) { node(label).performTextClearance(); node(label).performTextInput(text) }
    /**
     * Requiring a click action skips plain labels that carry the same text as the button;
     * substring matches labels that carry more text around the given words, and scroll false skips
     * performScrollTo.
     */
    private fun button(text: String, substring: Boolean = false, scroll: Boolean = true) =
        compose.onNode(hasText(text, substring) and hasClickAction()).apply { if (scroll) performScrollTo() }.performClick()
    private fun shown(text: String, substring: Boolean = false) =
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    /** Waits for the app's threads and lets Compose recompose and launch its effects meanwhile. */
    private fun until(done: () -> Boolean) = waitUntil { compose.waitForIdle(); done() }
    /**
     * Matches method and path exactly and returns the requests in the order they were recorded.
     */
    private fun sent(s: StandIn, method: String, path: String) = s.requests.filter { it.method == method && it.path == path }

    @Test
    fun registerLogoutAndSignInStoreTheTokenShowTheProfileAndReportErrors() {
        val s = standIn()
        openMore().use {
            button("Prijava")
            // Submitting the empty form shows the validation text, and the empty list below proves
            // no login request was sent.
            node("Popuni sva polja").assertExists()
            assertTrue(sent(s, "POST", "/api/auth/login").isEmpty())

            button("Nemaš račun? Registruj se")
            type("Korisničko ime", "ana"); type("Telefon", "062333444"); type("Lozinka", "tajna123")
            button("Registruj se")
            // Registration both stores a token and shows the profile with the new phone number.
            until { AppPreferences.getAuthToken() != null && shown("📞 062333444") }
            assertEquals("062333444", s.user("ana")!!.phone)
            node("Plan: Free").assertExists()

            button("Odjava", substring = true)
            assertNull(AppPreferences.getAuthToken()); assertNull(AppPreferences.getUsername())
            // The plan is granted on the StandIn while signed out, so the next successful sign-in
            // has to read it fresh to show Premium.
            s.grantPlan("ana", "premium")
            type("Korisničko ime ili telefon", "062333444"); type("Lozinka", "pogresna")
            button("Prijava")
            until { shown("Pogrešn", substring = true) } // the server's text or the app's own
            assertNull(AppPreferences.getAuthToken())

            type("Lozinka", "tajna123")
            button("Prijava")
            until { shown("Plan: Premium") }
            assertEquals("ana", AppPreferences.getUsername())

            button("Odjava", substring = true)
            assertNull(AppPreferences.getAuthToken())
            // Logout also resets the cached subscription to FREE.
            assertEquals(SubscriptionPlan.FREE, SubscriptionRepository.getCurrent().plan)
            node("Prijavi se").assertExists()
        }
    }

    @Test
    fun editAndPasswordChangeReachTheServerAndDeletionNeedsTheRightPassword() {
        val s = standIn()
        signIn(s, "vozac", "lozinka1")
        openMore().use {
            until { shown("📞 061111222") }
            // Username, phone and password all change in one save, so one successful save covers
            // all three.
            type("Korisničko ime", "vozac2"); type("Telefon", "065000111")
            button("Promijeni lozinku")
            type("Trenutna lozinka", "lozinka1"); type("Nova lozinka", "novalozinka"); type("Potvrdi novu lozinku", "novalozinka")
            button("Sačuvaj")
            until { shown("Profil uspješno ažuriran") }
            // The StandIn now holds the user under the new name with the new phone.
            assertEquals("065000111", s.user("vozac2")!!.phone)
            assertEquals("vozac2", AppPreferences.getUsername())

            button("Obriši račun", substring = true)
            // The old password is deliberately used first: the account now has the new one, so
            // deletion must fail.
            compose.onNodeWithText("Lozinka").performTextInput("lozinka1")
            button("Obriši", scroll = false)
            // Either text counts as the refusal.
            until { shown("Pogrešna lozinka") || shown("Greška brisanja") }
            // After the refusal the account still exists on the StandIn and the token is still
            // stored.
            assertTrue(s.user("vozac2") != null && AppPreferences.getAuthToken() != null)
            compose.onNodeWithText("Lozinka").performTextClearance()
            compose.onNodeWithText("Lozinka").performTextInput("novalozinka")
            button("Obriši", scroll = false)
            until { AppPreferences.getAuthToken() == null }
            assertNull(s.user("vozac2"))
            node("Prijavi se").assertExists()
        }
    }

    @Test
    fun theSavedMessageGoesWithSignOutAndIsNotShownToTheNextUser() {
        val s = standIn()
        signIn(s, "vozac", "lozinka1")
        // A second account to sign in as after the first signs out.
        s.createUser("drugi", "lozinka2")
        openMore().use {
            until { shown("📞 061111222") }
            type("Telefon", "065000111")
            button("Sačuvaj")
            until { shown("Profil uspješno ažuriran") }
            button("Odjava", substring = true)
            type("Korisničko ime ili telefon", "drugi"); type("Lozinka", "lozinka2")
            button("Prijava")
            until { AppPreferences.getUsername() == "drugi" && shown("Uredi profil") }
            // The first user's success message must not survive sign-out into the next session.
            assertFalse(shown("Profil uspješno ažuriran"))
        }
    }

    @Test
    fun planRequestIsRecordedAndOnlyTheServersGrantOpensThePremiumGates() {
        val s = standIn()
        signIn(s)
        openMore().use {
            until { shown("Plan: Free") }
            button("Planovi i pretplata")
            // [0] takes the first "Zatraži plan" button; the check below shows that it is the
            // premium plan.
            compose.onAllNodes(hasText("Zatraži plan") and hasClickAction())[0].performScrollTo().performClick()
            until { shown("Plan počinje kad ga server odobri", substring = true) }
            assertEquals(listOf("premium"), s.subscriptionRequests.map { it.plan })
            // A recorded request alone does not make the app premium.
            assertFalse(SubscriptionRepository.isPremium())
            compose.onNodeWithContentDescription("Zatvori").performClick()
            button("Radari na ruti")
            compose.onNodeWithText("💎 Premium funkcija").assertExists()

            s.grantPlan("vozac", "premium")
            SubscriptionRepository.clear() // the app's five-minute plan cache runs out
            compose.onNodeWithText("Više").performClick()
            // Reopening More refetches the plan, since the cache was cleared.
            until { SubscriptionRepository.isPremium() }
            button("Radari na ruti")
            compose.onNodeWithText("Radari na ruti").assertExists() // the route screen, now unlocked
            assertFalse(shown("💎 Premium funkcija"))
            compose.onNodeWithText("Više").performClick()
            button("Fleet")
            compose.onNodeWithText("🏢 Business funkcija").assertExists() // Premium alone does not open Business
        }
    }

    @Test
    fun saveProfileRefusesMismatchedOrShortPasswordsAndRanksFollowPoints() {
        val s = standIn()
        signIn(s)
        // Built from the test's store with the application factory, so no activity is involved and
        // the @After method closes it.
        val vm = ViewModelProvider(store, ViewModelProvider.AndroidViewModelFactory(app()))[MapViewModel::class.java]
        val error = mutableStateOf<String?>(null)
        val open = mutableStateOf(true)
        val current = mutableStateOf("lozinka1")
        // error, open and current are shared across calls while the other states are fresh each
        // time, so error.value after a call shows that call's outcome.
        fun save(new: String, confirm: String) =
            SaveProfileAction(vm, error, open, mutableStateOf(new), mutableStateOf(confirm), mutableStateOf("vozac"), mutableStateOf(""), current)()
        // Mismatch is checked when the two fields differ, whatever their length.
        save("abcde", "abcdf")
        assertEquals("Lozinke se ne podudaraju", error.value)
        // Equal but five characters, one below the minimum of six.
        save("abcde", "abcde")
        assertEquals("Lozinka mora imati min. 6 znakova", error.value)
        open.value = false // a closed section sends neither password
        // With the section closed, "abc"/"xyz" would fail both checks, yet no error is set.
        save("abc", "xyz")
        assertNull(error.value)
        waitUntil { vm.uiState.value.profileSuccess != null }
        // Exactly one PATCH proves the two refused saves sent nothing; contains is case-sensitive,
        // so only "Password" with a capital P is searched for in the body.
        val patches = sent(s, "PATCH", "/api/auth/profile")
        assertEquals(1, patches.size)
        assertFalse(patches[0].body.contains("Password"))

        // 9 and 10, and 49 and 50, sit on either side of the two lower rank boundaries; 500
        // reaches the top rank.
        assertEquals(listOf("Početnik", "Izviđač", "Izviđač", "Čuvar puta", "Legenda"),
            listOf(9, 10, 49, 50, 500).map { userRankFor(it).name })
    }
}
