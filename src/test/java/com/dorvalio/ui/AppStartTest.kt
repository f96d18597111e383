/*
 * Checks the first-start gate across two launches. On a fresh launch the disclaimer's accept
 * button unlocks only after both toggles are set, and accepting or skipping onboarding stores
 * flags in AppPreferences. A second launch in the same test reads those flags and goes straight to
 * the main screen.
 */
package com.dorvalio.ui

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import com.dorvalio.data.prefs.AppPreferences
import com.dorvalio.standIn
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun firstStartGoesThroughSplashDisclaimerAndOnboardingThenSecondStartOpensMain() {
        standIn()
        ActivityScenario.launch(MainActivity::class.java).use {
            // 3.5 s of Compose time removes the splash and leaves the disclaimer showing.
            compose.mainClock.advanceTimeBy(3500)
            val accept = compose.onNodeWithText("Prihvatam i nastavljam")
            accept.performScrollTo().assertIsNotEnabled()
            val boxes = compose.onAllNodes(isToggleable())
            boxes[0].performScrollTo().performClick()
            // One toggle is not enough to enable accepting.
            accept.assertIsNotEnabled()
            boxes[1].performScrollTo().performClick()
            accept.assertIsEnabled().performClick()
            // The flag is written as soon as accept is clicked.
            assertTrue(AppPreferences.getDisclaimerAccepted())
            compose.onNodeWithText("Radari i patrole na mapi").assertExists()
            compose.onNodeWithText("Preskoči").performClick()
            assertTrue(AppPreferences.getOnboardingDone())
            compose.onNodeWithText("Mapa").assertExists()
        }
        // Preferences persist into the second launch, so the disclaimer is skipped.
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.mainClock.advanceTimeBy(3500)
            compose.onNodeWithText("Mapa").assertExists()
            // fetchSemanticsNodes returns an empty list when nothing matches, where onNodeWithText
            // would fail instead.
            assertTrue(compose.onAllNodesWithText("Prihvatam i nastavljam").fetchSemanticsNodes().isEmpty())
        }
    }
}
