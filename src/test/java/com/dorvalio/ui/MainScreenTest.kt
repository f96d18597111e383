/*
 * Tests MainActivity's main screen: its tab navigation, the items that depend on role and plan,
 * starting the location service once permission is granted, and how MainScreenLocationCallback
 * spaces out nearby loads. Every test starts past the first-start screens through @Before and uses
 * the standIn() server made for its test instance. launch() opens the activity, moves the clock
 * past the splash and hands the activity to the test body.
 */
package com.dorvalio.ui

import android.Manifest
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.dorvalio.data.api.RetrofitClient
import com.dorvalio.data.model.CreatePatrolRequest
import com.dorvalio.data.model.CreateRadarRequest
import com.dorvalio.data.prefs.AppPreferences
import com.dorvalio.app
import com.dorvalio.location
import com.dorvalio.service.LocationForegroundService
import com.dorvalio.signIn
import com.dorvalio.standIn
import com.dorvalio.ui.screens.MainScreenLocationCallback
import com.dorvalio.viewmodel.MapViewModel
import com.dorvalio.waitUntil
import com.google.android.gms.location.LocationResult
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val s = standIn()

    /**
     * Runs before each test and before any launch, so the activity opens on the main screen.
     */
    @Before fun pastFirstStart() {
        AppPreferences.setDisclaimerAccepted(true)
        AppPreferences.setOnboardingDone(true)
    }

    /**
     * The scenario is closed when the block returns or throws.
     */
    private fun launch(block: (MainActivity) -> Unit) = ActivityScenario.launch(MainActivity::class.java).use { sc ->
        compose.mainClock.advanceTimeBy(3500)
        lateinit var activity: MainActivity
        sc.onActivity { activity = it }
        block(activity)
    }

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun eachTabAndFlagShowsItsScreen() = launch {
        // A signed-out user with no data sees the all-clear state.
        compose.onNodeWithText("Upozorenja").performClick()
        compose.onNodeWithText("Sve čisto").assertExists()
        compose.onNodeWithText("Zajednica").performClick()
        compose.onNodeWithText("Rang lista").assertExists()
        compose.onNodeWithText("Više").performClick()
        compose.onNodeWithText("Prijavi se").assertExists()
        // Each item on the More tab replaces its base view, so the sign-in entry stays gone until
        // the tab is chosen again.
        compose.onNodeWithText("Postavke").performScrollTo().performClick()
        assertTrue(shown("Postavke") && !shown("Prijavi se"))
        compose.onNodeWithText("Više").performClick()
        compose.onNodeWithText("Statistika vožnji").performScrollTo().performClick()
        assertTrue(shown("Statistika vožnji") && !shown("Prijavi se"))
        compose.onNodeWithText("Više").performClick()
        // This item lands on a view without the all-clear text, unlike the plain Warnings tab
        // checked at the start.
        compose.onNodeWithText("Radari na ruti").performScrollTo().performClick()
        compose.onNodeWithText("Upozorenja").assertExists()
        assertTrue(!shown("Sve čisto"))
        compose.onNodeWithText("Više").performClick()
        compose.onNodeWithText("Planovi i pretplata").performScrollTo().performClick()
        compose.onNodeWithText("Trenutni plan").assertExists()
        // Neither the admin item nor the fleet item shows for a signed-out Free user.
        assertTrue(!shown("Admin"))
        assertTrue(!shown("Flota"))
    }

    @Test
    fun adminItemOnlyForAdminsAndFleetOnlyForBusiness() {
        // Admin rights are set both on the server and in the local preferences.
        signIn(s, "sef")
        s.makeAdmin("sef")
        AppPreferences.setAdmin(true)
        s.grantPlan("sef", "business", company = "Prevoz d.o.o.")
        launch {
            // The admin item is present at once, because the local flag is set before launch.
            compose.onNodeWithText("Admin").performClick()
            compose.onNodeWithText("Korisnika online", substring = true).assertExists()
            // The plan is fetched after launch, so the Zajednica tab is clicked on every poll
            // until the fleet entry shows up there.
            waitUntil { compose.onNodeWithText("Zajednica").performClick(); shown("Flota") }
            compose.onNodeWithText("Flota").performClick()
            compose.onNodeWithText("Online", substring = true).assertExists()
        }
    }

    @Test
    fun fleetsBackArrowAndChoosingMoreAgainLeaveForTheMoreTabsBaseView() {
        signIn(s, "sef")
        s.grantPlan("sef", "business", company = "Prevoz d.o.o.")
        launch {
            waitUntil { compose.onNodeWithText("Zajednica").performClick(); shown("Flota") }
            compose.onNodeWithText("Flota").performClick()
            // Going back from the fleet lands on the More tab's base view, not on Zajednica where
            // the fleet was opened.
            compose.onNodeWithContentDescription("Nazad").performClick()
            assertTrue(!shown("Izvještaji") && shown("Postavke"))
            // Opens another item to leave the base view again.
            compose.onNodeWithText("Parking").performScrollTo().performClick()
            assertTrue(!shown("Postavke"))
            // Choosing More again after visiting another tab resets it to the base view.
            compose.onNodeWithText("Mapa").performClick()
            compose.onNodeWithText("Više").performClick()
            assertTrue(shown("Postavke"))
        }
    }

    @Test
    fun theServiceStartsOnceThePermissionArrivesAfterTheStart() = ActivityScenario.launch(MainActivity::class.java).use { sc ->
        compose.mainClock.advanceTimeBy(3500)
        // Without the permission, nothing is started at launch.
        assertNull(shadowOf(app()).nextStartedService)
        // The permission dialog is answered: the activity pauses and resumes.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Going to STARTED and then back to RESUMED pauses and resumes the activity, as a
        // dismissed permission dialog would.
        sc.moveToState(Lifecycle.State.STARTED)
        sc.moveToState(Lifecycle.State.RESUMED)
        compose.waitForIdle()
        // nextStartedService returns the intent that the start call queued.
        assertEquals(LocationForegroundService::class.java.name, shadowOf(app()).nextStartedService?.component?.className)
    }

    @Test
    fun aFixFedToTheCallbackLoadsNearbyHazardsAndAnotherOnlyAfter150m() {
        runBlocking {
            // A radar at the user's point and a patrol about 140 m from the first fix; the first
            // fix must load both.
            RetrofitClient.api.createRadar(CreateRadarRequest("FIXED", 43.8563, 18.4131, 50, null, null))
            RetrofitClient.api.createPatrol(CreatePatrolRequest(43.8570, 18.4140, null))
        }
        launch { activity ->
            val vm = ViewModelProvider(activity)[MapViewModel::class.java]
            val lat = Ref.DoubleRef().apply { element = Double.NaN }
            val lng = Ref.DoubleRef().apply { element = Double.NaN }
            // The refs hold the position of the last load, and a NaN latitude means no load has
            // happened yet.
            val callback = MainScreenLocationCallback(vm, lat, lng)
            callback.onLocationResult(LocationResult.create(listOf(location(43.8560, 18.4130))))
            waitUntil { vm.uiState.value.radars.size == 1 && vm.uiState.value.patrols.size == 1 }
            // Counts radar GET requests, one per nearby load.
            val loads = { s.requests.count { it.path.startsWith("/api/radars") && it.method == "GET" } }
            val before = loads()
            // Measured from the last loaded point, 43.8560, a move of 0.0005° stays under 150 m,
            // so this fix triggers no load.
            callback.onLocationResult(LocationResult.create(listOf(location(43.8565, 18.4130))))   // ~55 m
            // A move of 0.0020° from 43.8560 exceeds 150 m, so exactly one more load follows.
            callback.onLocationResult(LocationResult.create(listOf(location(43.8580, 18.4130))))   // ~220 m
            waitUntil { loads() == before + 1 }
            // The refs now hold the fix that caused the load.
            assertEquals(43.8580, lat.element, 1e-9)
        }
    }
}
