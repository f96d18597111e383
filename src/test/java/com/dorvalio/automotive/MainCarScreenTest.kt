package com.dorvalio.automotive

import android.content.Intent
import androidx.car.app.OnDoneCallback
import androidx.car.app.model.ListTemplate
import androidx.car.app.model.MessageTemplate
import androidx.car.app.model.PaneTemplate
import androidx.car.app.model.Row
import androidx.car.app.testing.ScreenController
import androidx.car.app.testing.SessionController
import androidx.car.app.testing.TestAppManager
import androidx.car.app.testing.TestCarContext
import androidx.car.app.testing.TestScreenManager
import androidx.lifecycle.Lifecycle
import com.dorvalio.app
import com.dorvalio.data.api.RetrofitClient
import com.dorvalio.data.model.CreatePatrolRequest
import com.dorvalio.data.model.CreateRadarRequest
import com.dorvalio.data.model.RadarType
import com.dorvalio.data.prefs.SettingsRepository
import com.dorvalio.location
import com.dorvalio.signIn
import com.dorvalio.standIn
import com.dorvalio.stubs.StandIn
import com.dorvalio.ui.screens.radarTypeLabel
import com.dorvalio.util.LocationTracker
import com.dorvalio.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainCarScreenTest {
    /** A point on Zmaja od Bosne (primary, 60 km/h on the stand-in's Overpass); hazards lie east of it. */
    private val lat = 43.8547
    private val lng = 18.3980
    private val car = TestCarContext.createCarContext(app())
    private val click = object : OnDoneCallback {}

    /** The car host's path: service -> session -> first screen, resumed. */
    private fun openCarApp(): ScreenController {
        LocationTracker.update(location(lat, lng))
        val session = Robolectric.setupService(DorvalioCarAppService::class.java).onCreateSession()
        SessionController(session, car, Intent()).moveToState(Lifecycle.State.CREATED)
        return ScreenController(screens().screensPushed.last() as MainCarScreen).moveToState(Lifecycle.State.RESUMED)
    }

    private fun screens() = car.getCarService(TestScreenManager::class.java)
    private fun toasts() = car.getCarService(TestAppManager::class.java).toastsShown.map { it.toString() }
    private fun east(meters: Int) = lng + meters / 80_300.0
    private fun rows(t: ListTemplate) = t.singleList!!.items.map { it as Row }
    private fun Row.text() = title!!.toCharSequence().toString()

    @Test
    fun listHasWarningsFirstThenDistanceRoadDataQuickReportsAndHazardDetail() {
        val s = standIn()
        signIn(s)
        SettingsRepository(app()).setWarningDistance(RadarType.FIXED, 100)
        runBlocking {
            RetrofitClient.api.createRadar(CreateRadarRequest("FIXED", lat, east(200), null, null, null))
            RetrofitClient.api.createRadar(CreateRadarRequest("MOBILE", lat, east(300), null, null, null))
            RetrofitClient.api.createPatrol(CreatePatrolRequest(lat, east(100), null))
        }
        val screen = openCarApp()
        waitUntil { (screen.templatesReturned.lastOrNull() as? ListTemplate)?.header?.title?.toCharSequence()?.contains("Zmaja") == true }
        val list = screen.templatesReturned.last() as ListTemplate
        assertEquals("Ogr. 60 km/h  ·  Zmaja od Bosne", list.header!!.title!!.toCharSequence().toString())
        val titles = rows(list).map { it.text() }
        assertTrue(titles[0], titles[0].startsWith("⚠  Policijska patrola"))
        assertTrue(titles[1], titles[1].startsWith("⚠  ${radarTypeLabel(RadarType.MOBILE)}"))
        assertTrue(titles[2], titles[2].startsWith(radarTypeLabel(RadarType.FIXED)))

        rows(list).first { it.text() == "👮 Prijavi patrolu" }.onClickDelegate!!.sendClick(click)
        rows(list).first { it.text() == "🚧 Prijavi radove" }.onClickDelegate!!.sendClick(click)
        waitUntil { s.patrols.size == 2 && s.radars.size == 3 }
        assertEquals(lat, s.patrols.last().lat, 1e-9)
        assertEquals("ROAD_WORKS", s.radars.last().type)
        waitUntil { "Patrola prijavljena!" in toasts() }

        val mobile = s.radars.first { it.type == "MOBILE" }
        for ((action, done) in listOf(0 to { mobile.confirmations == 1 }, 1 to { mobile.reports == 1 })) {
            rows(list)[1].onClickDelegate!!.sendClick(click)
            waitUntil { screens().screensPushed.last() is HazardDetailCarScreen }
            val detail = ScreenController(screens().screensPushed.last()).moveToState(Lifecycle.State.RESUMED)
            detail.screen.invalidate()
            (detail.templatesReturned.last() as PaneTemplate).pane.actions[action].onClickDelegate!!.sendClick(click)
            waitUntil { done() && detail.screen in screens().screensRemoved }
        }
        screen.moveToState(Lifecycle.State.DESTROYED)
    }

    @Test
    fun standInNotAnsweringShowsConnectionErrorAndRetryRecovers() {
        standIn()
        StandIn.shared.down = true
        val screen = try {
            openCarApp().also { s -> waitUntil { s.templatesReturned.lastOrNull() is MessageTemplate } }
        } finally {
            StandIn.shared.down = false
        }
        val error = screen.templatesReturned.last() as MessageTemplate
        assertEquals("Greška veze — provjeri internet", error.message.toString())
        error.actions[0].onClickDelegate!!.sendClick(click)
        waitUntil { screen.templatesReturned.last() is ListTemplate }
        screen.moveToState(Lifecycle.State.DESTROYED)
    }
}
