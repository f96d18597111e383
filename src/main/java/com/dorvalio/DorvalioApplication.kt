/*
 * Initializes app preferences when the process starts and keeps a process-wide flag saying whether
 * any activity of the app is currently started. A counter of started activities sets the flag on
 * the first start and clears it when the last one stops.
 */
package com.dorvalio

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.dorvalio.data.prefs.AppPreferences

class DorvalioApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        AppPreferences.init(this)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            // A count is needed because of the order of callbacks between activities: when A opens
            // B, B starts before A stops, so the count goes 1, 2, 1 and the flag stays true.
            private var started = 0
            override fun onActivityStarted(activity: Activity) {
                if (++started == 1) isInForeground = true
            }
            override fun onActivityStopped(activity: Activity) {
                if (--started == 0) isInForeground = false
            }
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    companion object {
        /**
         * Volatile so that threads other than the main thread see the latest value written by the
         * lifecycle callbacks.
         */
        @Volatile var isInForeground: Boolean = false
    }
}
