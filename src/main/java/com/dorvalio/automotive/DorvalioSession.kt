/*
 * Session whose first screen request also starts the location foreground service before returning
 * the main car screen.
 */
package com.dorvalio.automotive

import android.content.Intent
import androidx.car.app.Screen
import androidx.car.app.Session
import com.dorvalio.service.LocationForegroundService

class DorvalioSession : Session() {
    override fun onCreateScreen(intent: Intent): Screen {
        // Runs on each screen request, using the application context so the service is not tied to
        // the car context.
        LocationForegroundService.start(carContext.applicationContext)
        return MainCarScreen(carContext)
    }
}
