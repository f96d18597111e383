package com.dorvalio

import android.app.Application
import android.location.Location
import android.os.Looper
import android.os.SystemClock
import androidx.test.core.app.ApplicationProvider
import com.dorvalio.data.db.DorvalioDatabase
import com.dorvalio.data.prefs.AppPreferences
import com.dorvalio.data.repository.SubscriptionRepository
import com.dorvalio.stubs.StandIn
import org.robolectric.Shadows.shadowOf

/** The app's context under Robolectric. */
fun app(): Application = ApplicationProvider.getApplicationContext()

/**
 * The shared stand-in, emptied, with the app's server settings pointed at it. The Room instance
 * and the cached plan are dropped too, since Robolectric gives each test fresh files.
 */
fun standIn(): StandIn {
    val s = StandIn.shared
    s.reset()
    AppPreferences.init(app())
    AppPreferences.setApiBaseUrl(s.baseUrl)
    AppPreferences.setWebSocketUrl(s.webSocketUrl)
    AppPreferences.setOverpassUrls(s.overpassUrl)
    AppPreferences.setNominatimUrl(s.nominatimUrl)
    AppPreferences.setRouterUrl(s.routerUrl)
    AppPreferences.setTileUrl(s.tileUrl)
    DorvalioDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    SubscriptionRepository.clear()
    return s
}

/** Signs a new user in on the stand-in and stores the token as the app does after sign-in. */
fun signIn(s: StandIn, username: String = "vozac", password: String = "lozinka1"): String {
    val token = s.createUser(username, password, "061111222")
    AppPreferences.setAuthToken(token)
    AppPreferences.setUsername(username)
    return token
}

fun location(lat: Double, lng: Double, speedMs: Float = 0f, bearing: Float = 0f) = Location("fused").apply {
    latitude = lat; longitude = lng; accuracy = 5f; speed = speedMs; this.bearing = bearing
    time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
}

/** Runs the main looper until [done] holds, letting OkHttp and coroutine threads finish. */
fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(50)
    }
    throw AssertionError("condition not met in $timeoutMs ms")
}
