/*
 * Runs as a location-type foreground service that takes a high-accuracy fix every two seconds and
 * passes each one to onFix. onFix adds to the trip totals, reloads nearby radars and patrols after
 * a 150 m move, and then calls checkHazards. checkHazards picks the nearest hazard inside its
 * warning distance and sends it to the widget, the watch and the overlay; each hazard warns and is
 * counted only once per run. Location callbacks and the coroutine scope both run on the main
 * thread, so the lists, counters and warnedIds are only touched there. Every database write and
 * the final stats sync go onto one single-thread executor. onCreate queues the orphan close before
 * the first row, and onDestroy queues the final row before the sync and then shuts the executor
 * down.
 */
package com.dorvalio.service

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.graphics.Color
import android.graphics.PixelFormat
import android.location.Location
import android.os.IBinder
import android.os.Looper
import android.provider.Settings
import android.speech.tts.TextToSpeech
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat

import com.dorvalio.DorvalioApplication
import com.dorvalio.R
import com.dorvalio.data.db.DorvalioDatabase
import com.dorvalio.data.db.entities.TripSessionEntity
import com.dorvalio.data.model.Patrol
import com.dorvalio.data.model.Radar
import com.dorvalio.data.model.RadarType
import com.dorvalio.data.model.SyncStatsRequest
import com.dorvalio.data.prefs.AppPreferences
import com.dorvalio.data.prefs.SettingsRepository
import com.dorvalio.data.repository.DorvalioRepository
import com.dorvalio.data.repository.Result
import com.dorvalio.data.repository.SubscriptionRepository
import com.dorvalio.ui.MainActivity
import com.dorvalio.ui.screens.radarTypeLabel
import com.dorvalio.util.LocationTracker
import com.dorvalio.util.MarkerIconFactory
import com.dorvalio.util.formatDistance
import com.dorvalio.util.haversineMeters
import com.dorvalio.viewmodel.NearestAlert
import com.dorvalio.widget.RadarWidget
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority

import java.util.Locale
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Foreground location service: feeds LocationTracker, the radar widget and the watch, warns of the
 * nearest hazard within its stored warning distance (notification in the background, voice for
 * Premium, overlay bubble) and records one trip session per run.
 */
class LocationForegroundService : Service() {

    /**
     * SupervisorJob keeps one failed child, such as a hazard load or the plan refresh, from
     * cancelling the others. Main keeps every result on the thread that runs onFix, so the lists
     * need no locking.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val repository by lazy { DorvalioRepository(this) }
    private val settings by lazy { SettingsRepository(this) }
    private val fusedClient by lazy { LocationServices.getFusedLocationProviderClient(this) }
    private val notificationManager by lazy { getSystemService(NOTIFICATION_SERVICE) as NotificationManager }
    private val windowManager by lazy { getSystemService(WINDOW_SERVICE) as WindowManager }
    /**
     * Created in onCreate and shut down in onDestroy; every use goes through a null check.
     */
    private var tts: TextToSpeech? = null

    /** Nearby hazards as the app loads them, reloaded after moving 150 m from the last load. */
    private var radars: List<Radar> = emptyList()
    /**
     * Replaced only by a successful load, like radars; a failed load leaves the previous list in
     * use.
     */
    private var patrols: List<Patrol> = emptyList()
    /**
     * NaN means nothing has been loaded yet, which forces a load on the first fix. isNaN is needed
     * because NaN never compares equal to anything.
     */
    private var lastLoadLat = Double.NaN
    private var lastLoadLng = Double.NaN

    /** Each hazard warns once per run, and each warning is counted once in the trip session. */
    private val warnedIds = mutableSetOf<String>()

    // ── Trip session ─────────────────────────────────────────
    /**
     * Writes run one after another on this thread, so the final row is never overtaken by an
     * earlier one.
     */
    private val dbExecutor = Executors.newSingleThreadExecutor()
    /**
     * One id per service instance. Every saveTrip upserts this same id, so repeated saves update
     * one row instead of adding rows.
     */
    private val sessionId = UUID.randomUUID().toString()
    private val sessionStart = System.currentTimeMillis()
    /**
     * Null before the first fix, so the first fix adds no distance.
     */
    private var lastFix: Location? = null
    private var distanceMeters = 0.0
    private var maxSpeedKmh = 0f
    /**
     * Null until the first fix; saveTrip stores 0 when no fix ever arrived.
     */
    private var minSpeedKmh: Float? = null
    /**
     * checkHazards fills these four buckets by hazard type, and warningTotal is their sum.
     */
    private var speedCamCount = 0
    private var sectionCount = 0
    private var mobilePatrolCount = 0
    private var fixedCornerCount = 0

    /**
     * The bubble while it is shown, null while hidden. Only updateOverlay and onDestroy assign it.
     */
    internal var overlayView: TextView? = null
        private set

    /**
     * Re-reads the overlay setting on each ACTION_TOGGLE_OVERLAY broadcast. It is registered as
     * not exported, so only broadcasts from this app reach it.
     */
    private val overlayReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = updateOverlay()
    }

    /**
     * Only the newest location of a batched result is used; earlier ones in the batch add no
     * distance and trigger no check.
     */
    internal val locationCallback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            result.lastLocation?.let { onFix(it) }
        }
    }

    /**
     * Started rather than bound; callers use start and stop from the companion.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // The service channel is LOW so the persistent notification stays quiet, while the alert
        // channel is HIGH so warnings can pop up. Both channels must exist before startForeground
        // and notify post to them.
        notificationManager.createNotificationChannel(NotificationChannel(CHANNEL_SERVICE, "Praćenje lokacije", NotificationManager.IMPORTANCE_LOW))
        notificationManager.createNotificationChannel(NotificationChannel(CHANNEL_ALERTS, "Upozorenja o radarima", NotificationManager.IMPORTANCE_HIGH))
        // Must run early in onCreate, because a service launched with startForegroundService has
        // to enter the foreground promptly. The location type lets it keep receiving fixes while
        // the app is in the background.
        ServiceCompat.startForeground(
            this, NOTIFICATION_ID_SERVICE,
            buildNotification(CHANNEL_SERVICE, "Dorvalio je aktivan", "Praćenje radara i patrola u blizini"),
            ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION
        )

        // The language is set only once the engine reports SUCCESS. If init fails, tts stays
        // non-null with no language applied.
        tts = TextToSpeech(this) { status -> if (status == TextToSpeech.SUCCESS) tts?.language = Locale("bs") }
        // The plan may not be loaded when the app's screens are not open (car, widget).
        scope.launch { SubscriptionRepository.refresh() }

        ContextCompat.registerReceiver(this, overlayReceiver, IntentFilter(ACTION_TOGGLE_OVERLAY), ContextCompat.RECEIVER_NOT_EXPORTED)
        // Runs once at start so a bubble that was already enabled appears right away, without
        // waiting for a broadcast.
        updateOverlay()

        // A run killed without onDestroy leaves its session open; close it before this one starts.
        dbExecutor.execute { runBlocking { tripDao().closeOrphanedSessions(sessionStart, sessionStart) } }
        // Queued after the orphan close on the same executor, so this run's first row is written
        // only after that close has run. The row starts with zero totals and no end time.
        saveTrip()

        try {
            // Fixes arrive on the main looper, so onFix shares the scope's thread. Without a
            // location permission the SecurityException is swallowed, and the service stays in the
            // foreground without fixes.
            fusedClient.requestLocationUpdates(
                LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 2000L).build(),
                locationCallback,
                Looper.getMainLooper()
            )
        } catch (_: SecurityException) {
        }
    }

    /**
     * If the system kills the service, it recreates it, and onCreate then starts a fresh session.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    override fun onDestroy() {
        // Teardown comes first so that no fix, broadcast or coroutine can change the totals after
        // they are read below.
        fusedClient.removeLocationUpdates(locationCallback)
        unregisterReceiver(overlayReceiver)
        overlayView?.let { windowManager.removeView(it) }
        overlayView = null
        tts?.shutdown()
        scope.cancel()

        // The session ends here and its totals go to the server (the leaderboard sums them).
        val end = System.currentTimeMillis()
        // Converts to kilometres and minutes: 12 500 m over 1 800 000 ms gives 12.5 and 30.0. end
        // is taken once, so the request and the final row agree.
        val request = SyncStatsRequest(distanceMeters / 1000, (end - sessionStart) / 60_000.0, warningTotal(), maxSpeedKmh)
        saveTrip(end)
        // Runs on the executor rather than the cancelled scope, so the sync still happens, and it
        // comes after the final row in the queue.
        dbExecutor.execute { runBlocking { repository.syncStats(request) } }
        // shutdown lets the queued row and sync finish but refuses any new task, so nothing may be
        // queued after this point.
        dbExecutor.shutdown()
        super.onDestroy()
    }

    private fun onFix(loc: Location) {
        LocationTracker.update(loc)
        // Location speed is in m/s, so 25 m/s becomes 90 km/h. A fix without a speed reads 0,
        // which also pulls minSpeedKmh down to 0.
        val kmh = loc.speed * 3.6f
        // Distance is the sum of haversine hops between consecutive fixes.
        lastFix?.let { distanceMeters += haversineMeters(it.latitude, it.longitude, loc.latitude, loc.longitude) }
        lastFix = loc
        maxSpeedKmh = maxOf(maxSpeedKmh, kmh)
        // The first fix sets the minimum to its own speed, because minSpeedKmh is still null then.
        minSpeedKmh = minOf(minSpeedKmh ?: kmh, kmh)

        // Reload nearby data on the first fix or after moving more than 150 m since the last load,
        // then check hazards against the fresh lists.
        if (lastLoadLat.isNaN() || haversineMeters(loc.latitude, loc.longitude, lastLoadLat, lastLoadLng) > 150.0) {
            // The load point moves before the load starts, so fixes that arrive during the load do
            // not start another one.
            lastLoadLat = loc.latitude
            lastLoadLng = loc.longitude
            // Refreshes the stored row about every 150 m, so a run killed without onDestroy still
            // keeps recent totals.
            saveTrip()
            scope.launch {
                // Both requests run at the same time, centred on the fix that triggered the load.
                val radarsResult  = async { repository.getRadars(loc.latitude, loc.longitude) }
                val patrolsResult = async { repository.getPatrols(loc.latitude, loc.longitude) }
                // A failed load keeps the previous lists.
                (radarsResult.await() as? Result.Success)?.let { radars = it.data }
                (patrolsResult.await() as? Result.Success)?.let { patrols = it.data }
                // Checks the triggering fix and its speed only after both loads finish. Fixes that
                // arrive in the meantime are checked against the old lists.
                checkHazards(loc, kmh)
            }
        } else {
            checkHazards(loc, kmh)
        }
    }

    /**
     * The nearest radar or patrol within its stored warning distance goes to the widget, the watch
     * and the overlay; a hazard seen for the first time in this run also warns and is counted.
     */
    private fun checkHazards(loc: Location, kmh: Float) {
        // Each radar becomes an id paired with an alert, and is kept only within the warning
        // distance stored for its type. For example, a radar 400 m away with a 500 m setting is
        // kept, but at 600 m it is dropped.
        val radarHits = radars
            .map { it.id to NearestAlert(it.type, haversineMeters(loc.latitude, loc.longitude, it.latitude, it.longitude), it.speedLimit, it.description) }
            .filter { (_, alert) -> alert.distMeters <= settings.getWarningDistance(alert.radarType!!) }
        // Patrols carry no type and no limit, and all of them share one patrol warning distance.
        val patrolHits = patrols
            .map { it.id to NearestAlert(null, haversineMeters(loc.latitude, loc.longitude, it.latitude, it.longitude), null, it.description) }
            .filter { (_, alert) -> alert.distMeters <= settings.getPatrolWarningDistance() }
        // Radars and patrols compete together, so a patrol at 180 m beats a radar at 400 m. The
        // result is null when nothing is in range.
        val nearest = (radarHits + patrolHits).minByOrNull { it.second.distMeters }
        val alert = nearest?.second

        // label is null only when there is no alert; the widget then gets empty strings and no
        // limit.
        val label = alert?.let { it.radarType?.let(::radarTypeLabel) ?: "Policijska patrola" }
        val dist = alert?.let { formatDistance(it.distMeters) } ?: ""
        val limit = alert?.speedLimit
        RadarWidget.pushUpdate(
            this, kmh, alert != null, label ?: "", dist, limit, alert?.description,
            // Patrols take the patrol icon's blue, which TRAFFIC_CONTROL shares.
            accentColor = MarkerIconFactory.radarColor(alert?.radarType ?: RadarType.TRAFFIC_CONTROL),
            lat = loc.latitude, lng = loc.longitude
        )
        // info is null with no hazard, so the watch gets no text and the bubble falls back to the
        // speed.
        val info = label?.let { "$it $dist" }
        // The over-limit flag needs a known limit: 63 km/h under a 60 limit sends true, while a
        // patrol, having no limit, always sends false.
        WearDataService.sendRadarData(this, kmh, info, limit != null && kmh > limit)
        // toInt truncates, so 57.9 km/h shows as 57.
        overlayView?.text = info?.let { "⚠ $it" } ?: "${kmh.toInt()} km/h"

        // add returns false for an id already in the set. So everything below runs once per hazard
        // per run, and a hazard that stays nearest only keeps updating the displays.
        if (nearest == null || !warnedIds.add(nearest.first)) return
        // Each warning goes into exactly one bucket; patrols have a null type and are counted
        // together with TRAFFIC_CONTROL.
        when (alert!!.radarType) {
            RadarType.FIXED, RadarType.MOBILE, RadarType.ANPR -> speedCamCount++
            RadarType.SECTION -> sectionCount++
            null, RadarType.TRAFFIC_CONTROL -> mobilePatrolCount++
            RadarType.RED_LIGHT, RadarType.ROAD_WORKS, RadarType.TRAFFIC_JAM, RadarType.ACCIDENT -> fixedCornerCount++
        }
        // Saves right away so the new count survives a run that is later killed.
        saveTrip()

        // Builds the label, then "za" and the formatted distance, and adds the limit clause only
        // when the hazard has a limit.
        val text = "$label za $dist" + (limit?.let { ", ograničenje $it km/h" } ?: "")
        // Notifications only outside the app, and while stationary only when the setting allows.
        if (!DorvalioApplication.isInForeground && AppPreferences.getNotificationsEnabled()
            && (kmh > 20f || AppPreferences.getNotificationsWhileStationary())
        ) {
            // Uses a fixed id, so each new warning replaces the previous one in the shade instead
            // of stacking up.
            notificationManager.notify(NOTIFICATION_ID_ALERT, buildNotification(CHANNEL_ALERTS, "⚠ $label", text))
        }
        if (AppPreferences.getTtsEnabled() && SubscriptionRepository.isPremium()) {
            // QUEUE_FLUSH cuts off anything still being spoken, so the newest warning is heard at
            // once. The hazard id serves as the utterance id.
            tts?.speak("Pažnja, $text", TextToSpeech.QUEUE_FLUSH, null, nearest.first)
        }
    }

    /** Shows the bubble when the setting is on and the overlay permission is granted, else hides it. */
    private fun updateOverlay() {
        // Both conditions must hold, so revoking the overlay permission hides the bubble the next
        // time this runs.
        val show = AppPreferences.getOverlayEnabled() && Settings.canDrawOverlays(this)
        // A bubble is created only when none exists, so repeated toggles with the setting on
        // change nothing.
        if (show && overlayView == null) {
            overlayView = TextView(this).apply {
                setTextColor(Color.WHITE)
                setBackgroundColor(0xCC000000.toInt())
                setPadding(24, 12, 24, 12)
                // Starts from the last fix's speed, or the app name before any fix, until the next
                // checkHazards rewrites it.
                text = lastFix?.let { "${(it.speed * 3.6f).toInt()} km/h" } ?: "Dorvalio"
            }
            // TYPE_APPLICATION_OVERLAY draws over other apps, and FLAG_NOT_FOCUSABLE leaves key
            // input with the app underneath. The bubble sits at the top end, 200 px down.
            windowManager.addView(overlayView, WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT
            ).apply { gravity = Gravity.TOP or Gravity.END; y = 200 })
        } else if (!show && overlayView != null) {
            windowManager.removeView(overlayView)
            overlayView = null
        }
    }

    private fun buildNotification(channel: String, title: String, text: String): Notification {
        // Request code 0 with FLAG_UPDATE_CURRENT makes both notifications reuse one PendingIntent
        // that opens MainActivity. From Android 12 an explicit mutability flag is required.
        val open = PendingIntent.getActivity(
            this, 0, Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // Service notifications cannot be swiped away, while alerts dismiss themselves when
        // tapped.
        return NotificationCompat.Builder(this, channel)
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentTitle(title)
            .setContentText(text)
            .setContentIntent(open)
            .setOngoing(channel == CHANNEL_SERVICE)
            .setAutoCancel(channel == CHANNEL_ALERTS)
            .build()
    }

    private fun tripDao() = DorvalioDatabase.getInstance(this).tripSessionDao()

    private fun warningTotal() = speedCamCount + sectionCount + mobilePatrolCount + fixedCornerCount

    /** Saves the session as it stands; [end] is set only when the run ends. */
    private fun saveTrip(end: Long? = null) {
        // Duration uses integer division into whole seconds, so 95 400 ms becomes 95. Without an
        // end, it runs up to now.
        val session = TripSessionEntity(
            id = sessionId,
            startTime = sessionStart,
            endTime = end,
            distanceMeters = distanceMeters,
            warningCount = warningTotal(),
            maxSpeedKmh = maxSpeedKmh,
            minSpeedKmh = minSpeedKmh ?: 0f,
            durationSec = ((end ?: System.currentTimeMillis()) - sessionStart) / 1000,
            speedCamCount = speedCamCount,
            sectionCount = sectionCount,
            mobilePatrolCount = mobilePatrolCount,
            fixedCornerCount = fixedCornerCount
        )
        // The entity is built on the main thread before queueing, so later changes to the counters
        // cannot alter a write that is already queued.
        dbExecutor.execute { runBlocking { tripDao().upsert(session) } }
    }

    companion object {
        const val ACTION_TOGGLE_OVERLAY = "com.dorvalio.action.TOGGLE_OVERLAY"
        private const val CHANNEL_SERVICE = "dorvalio_service"
        private const val CHANNEL_ALERTS = "dorvalio_alerts"
        private const val NOTIFICATION_ID_SERVICE = 1
        /**
         * This id differs from the service id, so an alert never replaces the foreground
         * notification.
         */
        private const val NOTIFICATION_ID_ALERT = 2

        /**
         * Does nothing without a location permission. Android 12+ refuses a foreground start from
         * the background; the app starts it again from the next screen that calls this.
         */
        fun start(context: Context) {
            val permissions = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            // Either permission is enough, so a user with only approximate location granted can
            // still start the service.
            if (permissions.none { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }) return
            try {
                ContextCompat.startForegroundService(context, Intent(context, LocationForegroundService::class.java))
            } catch (_: IllegalStateException) {
            }
        }

        fun stop(context: Context) {
            // Stopping runs onDestroy, which saves the final row and syncs the stats.
            context.stopService(Intent(context, LocationForegroundService::class.java))
        }
    }
}
