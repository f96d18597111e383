/*
 * Walks MainActivity's Parking screen from a location fix near Mostar through to the SMS it sends.
 * After splash, one fix goes through MainScreenLocationCallback. The test then opens More and
 * Parking and checks the preselected city and the city picker's contents. It picks a zone and a
 * ticket, and enters a plate that AppPreferences keeps verbatim while the screen shows it
 * normalised. Finally it reads the SMS intent that Robolectric recorded, then makes activity
 * resolution strict to check the toast shown when nothing can handle it.
 */
package com.dorvalio.ui

import android.Manifest
import android.content.Intent
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.dorvalio.app
import com.dorvalio.data.prefs.AppPreferences
import com.dorvalio.location
import com.dorvalio.standIn
import com.dorvalio.ui.screens.MainScreenLocationCallback
import com.dorvalio.viewmodel.MapViewModel
import com.dorvalio.waitUntil
import com.google.android.gms.location.LocationResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import kotlin.jvm.internal.Ref

@RunWith(RobolectricTestRunner::class)
class ParkingTest {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Counts matching nodes, so it returns false for absent text instead of failing like an
     * assertion.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun parkingPreselectsTheNearestCityAndSendsTheFilledSmsTemplate() {
        standIn()
        AppPreferences.setDisclaimerAccepted(true); AppPreferences.setOnboardingDone(true)
        // POST_NOTIFICATIONS is granted here along with the two location permissions.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.mainClock.advanceTimeBy(3500)
            // A fix 3 km from Mostar, which is not the first city of the list.
            scenario.onActivity {
                MainScreenLocationCallback(ViewModelProvider(it)[MapViewModel::class.java], Ref.DoubleRef().apply { element = Double.NaN }, Ref.DoubleRef())
                    .onLocationResult(LocationResult.create(listOf(location(43.37, 17.80))))
            }
            compose.onNodeWithText("Više").performClick()
            compose.onNodeWithText("Parking").performScrollTo().performClick()
            waitUntil { shown("Tvoj grad (GPS)") }
            // The GPS section preselects the nearest city, so its name is shown before any choice
            // is made.
            compose.onNodeWithText("Mostar").assertExists()

            // Inactive cities (no zones) are not offered.
            compose.onNodeWithText("Mostar").performClick()
            // Clicking the preselected city opens the picker; waitUntil polls because the dialog
            // is not there right after the click.
            waitUntil { shown("Odaberi grad") }
            assertFalse(shown("Banja Luka"))
            compose.onNodeWithText("Zatvori").performClick()

            compose.onNodeWithText("Zona II").performScrollTo().performClick()
            compose.onNodeWithText("Cijene nisu potvrđene").assertExists()
            compose.onNodeWithText("Dnevna karta").performScrollTo().performClick()
            compose.onNodeWithText("Unesi registarsku tablicu").assertExists()
            // Only one node on screen has a set-text action, so the plate field is found without a
            // label.
            compose.onNode(hasSetTextAction()).performScrollTo().performTextInput("sa 123-ab")
            compose.onNodeWithContentDescription("Spremi").performClick()
            // The preference keeps the raw input, with lower case, the space and the hyphen
            // intact.
            assertEquals("sa 123-ab", AppPreferences.getLicensePlate())
            // The SMS line uses the plate normalised: "sa 123-ab" becomes "SA123AB", followed by "
            // D" for the chosen ticket.
            compose.onNodeWithText("SA123AB D").assertExists()
            // String.format uses the default locale, so the expected price uses the same decimal
            // separator as the screen, e.g. "4.00 EUR" or "4,00 EUR"; the sibling "Cijena" pins it
            // to the price row.
            compose.onNode(hasText("${String.format("%.2f", 4.0)} EUR") and hasAnySibling(hasText("Cijena"))).assertExists()

            compose.onNodeWithText("Pošalji SMS").performScrollTo().performClick()
            // nextStartedActivity pops the intent Robolectric recorded from the click.
            val sms = shadowOf(app()).nextStartedActivity
            assertEquals(Intent.ACTION_SENDTO, sms.action)
            // The space in the body is percent-encoded as %20.
            assertEquals("sms:000003?body=SA123AB%20D", sms.dataString)

            // Without a messaging app the button says so instead of crashing.
            shadowOf(app()).checkActivities(true)
            compose.onNodeWithText("Pošalji SMS").performClick()
            assertEquals("Nema aplikacije za slanje SMS-a", ShadowToast.getTextOfLatestToast())
        }
    }
}
