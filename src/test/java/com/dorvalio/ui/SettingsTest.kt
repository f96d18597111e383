/*
 * Exercises the Settings screen against a StandIn server with location and notification
 * permissions granted. Each switch is checked through what it writes to AppPreferences, the
 * service it starts or stops, and the activity or broadcast it sends. downloadOfflineRegion is
 * also called directly with fixed bounds. This shows that error tile answers are not cached, that
 * a region's tiles reach osmdroid's SqlTileWriter database, and that a second run reports progress
 * without new requests. The Premium test is one ordered sequence: the overlay grant and the
 * downloaded tiles from earlier steps are relied on by later ones.
 */
package com.dorvalio.ui

import android.Manifest
import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import com.dorvalio.app
import com.dorvalio.data.model.RadarType
import com.dorvalio.data.prefs.AppPreferences
import com.dorvalio.data.prefs.SettingsRepository
import com.dorvalio.data.repository.SubscriptionRepository
import com.dorvalio.service.LocationForegroundService
import com.dorvalio.signIn
import com.dorvalio.standIn
import com.dorvalio.stubs.StandIn
import com.dorvalio.ui.screens.downloadOfflineRegion
import com.dorvalio.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.tileprovider.modules.SqlTileWriter
import org.osmdroid.tileprovider.tilesource.XYTileSource
import org.osmdroid.util.MapTileIndex
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule val compose = createEmptyComposeRule()

    /** Signs in (Premium when asked) with every runtime permission granted, starts the app and opens Settings from More. */
    private fun openSettings(premium: Boolean): Pair<StandIn, ActivityScenario<MainActivity>> {
        val s = standIn()
        signIn(s)
        if (premium) s.grantPlan("vozac", "premium")
        AppPreferences.setDisclaimerAccepted(true); AppPreferences.setOnboardingDone(true)
        // Grants the permissions on the Robolectric application, so no permission dialog is
        // involved.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.mainClock.advanceTimeBy(3500)
        compose.onNodeWithText("Više").performClick()
        // Waits for the fetched plan, so More and Settings render the Premium or free variant
        // being tested.
        waitUntil { SubscriptionRepository.isPremium() == premium }
        compose.onNodeWithText("Postavke").performScrollTo().performClick()
        return s to scenario
    }

    /**
     * Matches the toggleable node that has a sibling carrying the title; onNode fails if none or
     * several match.
     */
    private fun switch(title: String) = compose.onNode(isToggleable() and hasAnySibling(hasText(title))).performScrollTo()
    private fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    /**
     * Only tile requests, whose paths look like /tiles/z/x/y.png.
     */
    private fun tileRequests(s: StandIn) = s.requests.filter { it.path.startsWith("/tiles/") }
    /**
     * Goes through the screen's region picker and button rather than calling
     * downloadOfflineRegion.
     */
    private fun downloadRegion(name: String) {
        compose.onNodeWithText("Odaberi regiju").performScrollTo().performClick()
        compose.onNodeWithText(name).performClick()
        compose.onNodeWithText("Preuzmi").performScrollTo().performClick()
    }

    @Test
    fun premiumUserSwitchesEachSettingWithItsEffectDownloadsARegionAndGoesBack() {
        val (s, scenario) = openSettings(premium = true)
        scenario.use {
            // The shadow application records started and stopped services, started activities and
            // sent broadcasts.
            val app = shadowOf(app())
            // Drains every service start queued during launch, so the next read sees only the
            // start caused by the switch.
            while (app.nextStartedService != null) Unit
            // The switch starts on, so the first click turns it off.
            switch("Praćenje u pozadini").performClick()
            assertFalse(AppPreferences.getServiceEnabled())
            assertEquals(LocationForegroundService::class.java.name, app.nextStoppedService?.component?.className)
            switch("Praćenje u pozadini").performClick()
            assertTrue(AppPreferences.getServiceEnabled())
            assertEquals(LocationForegroundService::class.java.name, app.nextStartedService?.component?.className)

            // This switch is absent for free users, as the second test checks.
            switch("Glasovna upozorenja").performClick()
            assertFalse(AppPreferences.getTtsEnabled())
            switch("Push obavijesti").performClick()
            assertFalse(AppPreferences.getNotificationsEnabled())
            // With notifications off the stationary option is hidden, so it can be clicked only
            // after notifications are on again.
            assertFalse(shown("Obavijesti u mirovanju"))
            switch("Push obavijesti").performClick()
            switch("Obavijesti u mirovanju").performClick()
            assertTrue(AppPreferences.getNotificationsEnabled() && AppPreferences.getNotificationsWhileStationary())

            // Without the overlay permission the switch opens the system page and stores nothing;
            // granted there, the switch stores it and tells the service once the app is back.
            switch("Floating bubble na vrhu ekrana").performClick()
            assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, app.nextStartedActivity?.action)
            assertFalse(AppPreferences.getOverlayEnabled())
            // Robolectric now reports the overlay permission as granted. Moving through STARTED
            // back to RESUMED plays the return from the system page.
            ShadowSettings.setCanDrawOverlays(true)
            scenario.moveToState(Lifecycle.State.STARTED); scenario.moveToState(Lifecycle.State.RESUMED)
            switch("Floating bubble na vrhu ekrana").performClick()
            assertTrue(AppPreferences.getOverlayEnabled())
            // The newest broadcast must carry the service's overlay action.
            assertEquals(LocationForegroundService.ACTION_TOGGLE_OVERLAY, app.broadcastIntents.last().action)

            compose.onNodeWithText("🌙 Noć").performScrollTo().performClick()
            assertEquals(2, AppPreferences.getNightModeMap())
            // The first slider, found by its SetProgress action. 1500 must come back as the FIXED
            // warning distance through a new SettingsRepository.
            compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))[0].performScrollTo()
                .performSemanticsAction(SemanticsActions.SetProgress) { it(1500f) }
            assertEquals(1500, SettingsRepository(app()).getWarningDistance(RadarType.FIXED))

            // A tile server's error answers are not cached.
            val source = XYTileSource("Dorvalio", 0, 19, 256, ".png", arrayOf(s.tileUrl))
            val cache = SqlTileWriter()
            // Every tile answer is HTTP 429 for this run; null afterwards restores normal answers.
            s.tileStatus = 429
            // The bounds are two latitude, longitude corners, the same values later stored as the
            // offline bounds. Progress is ignored here.
            runBlocking { downloadOfflineRegion(listOf(41.8, 18.4, 43.6, 20.4)) {} }
            s.tileStatus = null
            // This is the tile later loaded in full, so its absence here follows from the 429
            // answers alone.
            assertFalse(cache.exists(source, MapTileIndex.getTileIndex(11, 1133, 756)))

            // Offline map: the smallest region (283 tiles at zoom 5-11) goes into osmdroid's own cache.
            downloadRegion("Crna Gora")
            // The first wait sees the progress text appear; the second, with a longer timeout,
            // waits for it to go, which marks the end of the download.
            waitUntil { shown("Preuzimanje:") }
            waitUntil(60_000) { !shown("Preuzimanje:") }
            assertEquals("Crna Gora" to "41.8,18.4,43.6,20.4", AppPreferences.getOfflineRegion() to AppPreferences.getOfflineBounds())
            // "/tiles/11/1133/756.png" becomes [11, 1133, 756]. Keeping zoom 5–11 and dropping
            // repeats merges the same tiles asked for during the 429 run.
            val fetched = tileRequests(s).map { it.path.removePrefix("/tiles/").removeSuffix(".png").split("/").map(String::toInt) }
                .filter { it[0] in 5..11 }.distinct()
            assertEquals(283, fetched.size)
            // Destructuring a List uses its component1 to component3.
            assertTrue(fetched.all { (z, x, y) -> cache.exists(source, MapTileIndex.getTileIndex(z, x, y)) })
            assertNotNull(cache.loadTile(source, MapTileIndex.getTileIndex(11, 1133, 756)))  // Podgorica
            // Progress counts every tile up to 100 %, and cached tiles are not fetched again.
            val before = tileRequests(s).size
            val progress = mutableListOf<Float>()
            // One callback per tile; the fractions run up to 1f for 100 %.
            runBlocking { downloadOfflineRegion(listOf(41.8, 18.4, 43.6, 20.4)) { progress += it } }
            assertEquals(283, progress.size)
            assertEquals(1f, progress.last())
            assertEquals(before, tileRequests(s).size)

            // Back leaves Settings; opened again, the bubble is still on.
            compose.onNodeWithContentDescription("Nazad").performClick()
            // This Settings label being gone shows that Back has left the screen.
            assertFalse(shown("Noćni mod karte"))
            compose.onNodeWithText("Postavke").performScrollTo().performClick()
            assertTrue(shown("Aktivno — odabrana ekonomija"))
        }
    }

    @Test
    fun freeUserHasNoVoiceSwitchAndIsSentToThePaywallForADownload() {
        val (s, scenario) = openSettings(premium = false)
        scenario.use {
            assertFalse(shown("Glasovna upozorenja"))
            assertTrue(shown("💎 Premium funkcija"))
            // For a free user the click opens the plans screen instead of downloading.
            downloadRegion("Crna Gora")
            compose.onNodeWithText("Planovi").assertExists()
            // Splitting "/tiles/5/17/11.png" gives "", "tiles", "5", …, so index 2 is the zoom. No
            // tile at zoom 5–11 may have been requested.
            assertTrue(tileRequests(s).none { it.path.split("/").getOrNull(2)?.toIntOrNull() in 5..11 })
            // No offline region was stored.
            assertEquals("", AppPreferences.getOfflineRegion())
        }
    }
}
