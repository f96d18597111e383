package com.dorvalio.service

import android.Manifest
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.dorvalio.DorvalioApplication
import com.dorvalio.R
import com.dorvalio.app
import com.dorvalio.data.api.RetrofitClient
import com.dorvalio.data.db.DorvalioDatabase
import com.dorvalio.data.model.CreateRadarRequest
import com.dorvalio.data.model.RadarType
import com.dorvalio.data.prefs.AppPreferences
import com.dorvalio.data.repository.SubscriptionRepository
import com.dorvalio.location
import com.dorvalio.signIn
import com.dorvalio.standIn
import com.dorvalio.ui.screens.radarTypeLabel
import com.dorvalio.util.LocationTracker
import com.dorvalio.util.MarkerIconFactory
import com.dorvalio.waitUntil
import com.dorvalio.widget.QuickAddWidget
import com.dorvalio.widget.RadarWidget
import com.google.android.gms.location.LocationResult
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(RobolectricTestRunner::class)
class LocationForegroundServiceTest {
    /** A point on Zmaja od Bosne; hazards are placed east of it. */
    private val lat = 43.8547
    private val lng = 18.3980

    @After fun foregroundOff() { DorvalioApplication.isInForeground = false }

    /** Starts the service the way the app does: start() asks for it, the intent it sent creates it. */
    private fun startService(): ServiceController<LocationForegroundService> {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        LocationForegroundService.start(app())
        val intent = shadowOf(app()).nextStartedService
        assertEquals(LocationForegroundService::class.java.name, intent.component?.className)
        return Robolectric.buildService(LocationForegroundService::class.java, intent).create().startCommand(0, 1)
    }

    private fun ServiceController<LocationForegroundService>.fix(lat: Double, lng: Double, speedMs: Float) =
        get().locationCallback.onLocationResult(LocationResult.create(listOf(location(lat, lng, speedMs))))

    /** About [meters] east of the start point. */
    private fun radar(type: RadarType, meters: Int, limit: Int? = null) = runBlocking {
        RetrofitClient.api.createRadar(CreateRadarRequest(type.name, lat, lng + meters / 80_300.0, limit, null, null))
    }

    private fun widgetPrefs() = app().getSharedPreferences("widget_data", Context.MODE_PRIVATE)

    @Test
    fun nearestHazardReachesRadarWidgetThenQuickAddReportsAtThatPosition() {
        val s = standIn()
        radar(RadarType.MOBILE, 400)
        radar(RadarType.FIXED, 200, limit = 60)
        signIn(s)
        val widgets = shadowOf(AppWidgetManager.getInstance(app()))
        val radarId = widgets.createWidget(RadarWidget::class.java, R.layout.widget_radar)
        val quickId = widgets.createWidget(QuickAddWidget::class.java, R.layout.widget_quick_add)

        startService().fix(lat, lng, 15f)
        waitUntil { widgetPrefs().getBoolean("has_alert", false) }
        assertEquals(lat, LocationTracker.location!!.latitude, 1e-9)
        assertEquals(MarkerIconFactory.radarColor(RadarType.FIXED), widgetPrefs().getInt("radar_color", 0))
        val view = widgets.getViewFor(radarId)
        assertEquals(radarTypeLabel(RadarType.FIXED), view.findViewById<TextView>(R.id.widget_type_label)!!.text.toString())
        assertEquals("60 km/h", view.findViewById<TextView>(R.id.widget_speed_limit)!!.text.toString())

        widgets.getViewFor(quickId).findViewById<android.view.View>(R.id.quick_btn_1)!!.performClick()
        waitUntil { s.radars.size == 3 }
        val added = s.radars.last()
        assertEquals("FIXED", added.type)
        assertEquals(lat, added.lat, 1e-4)
        assertEquals(lng, added.lng, 1e-4)
    }

    @Test
    fun alertNotifiesOnlyInBackgroundAndSpeaksOnlyForPremium() {
        val s = standIn()
        radar(RadarType.FIXED, 200)
        signIn(s)
        AppPreferences.setTtsEnabled(true)
        val notifications = shadowOf(app().getSystemService(NotificationManager::class.java))

        DorvalioApplication.isInForeground = true
        val free = startService()
        free.fix(lat, lng, 25f)
        waitUntil { widgetPrefs().getBoolean("has_alert", false) }
        assertNull(notifications.getNotification(2))
        assertNull(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText)
        free.destroy()

        s.grantPlan("vozac", "premium")
        SubscriptionRepository.clear()
        DorvalioApplication.isInForeground = false
        val premium = startService()
        waitUntil { SubscriptionRepository.isPremium() }
        premium.fix(lat, lng, 25f)
        waitUntil { notifications.getNotification(2) != null }
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText.startsWith("Pažnja, "))
    }

    @Test
    fun overlayFollowsBroadcastAndOneTripSessionIsWrittenAndSynced() {
        val s = standIn()
        signIn(s)
        LocationForegroundService.start(app())
        assertNull("no permission, no start", shadowOf(app()).nextStartedService)

        ShadowSettings.setCanDrawOverlays(true)
        val service = startService()
        assertNull(service.get().overlayView)
        AppPreferences.setOverlayEnabled(true)
        app().sendBroadcast(Intent(LocationForegroundService.ACTION_TOGGLE_OVERLAY))
        waitUntil { service.get().overlayView != null }
        AppPreferences.setOverlayEnabled(false)
        app().sendBroadcast(Intent(LocationForegroundService.ACTION_TOGGLE_OVERLAY))
        waitUntil { service.get().overlayView == null }

        service.fix(lat, lng, 10f)
        service.fix(lat, lng + 300 / 80_300.0, 20f)
        val dao = DorvalioDatabase.getInstance(app()).tripSessionDao()
        waitUntil { runBlocking { dao.getRecent() }.singleOrNull()?.maxSpeedKmh == 72f }
        service.destroy()
        waitUntil { s.user("vozac")!!.trips == 1 }
        val trip = runBlocking { dao.getRecent() }.single()
        assertNotNull(trip.endTime)
        assertEquals(300.0, trip.distanceMeters, 15.0)
        assertEquals(0.3, s.user("vozac")!!.distanceKm, 0.015)
    }
}
