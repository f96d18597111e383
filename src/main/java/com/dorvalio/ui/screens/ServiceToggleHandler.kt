/*
 * Handles the service switch by updating the UI state and the saved preference, then starting or
 * stopping the foreground location service to match.
 */
package com.dorvalio.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.dorvalio.data.prefs.AppPreferences
import com.dorvalio.service.LocationForegroundService

internal fun ServiceToggleHandler(context: Context, serviceEnabled: MutableState<Boolean>): (Boolean) -> Unit = { enabled ->
    serviceEnabled.value = enabled
    AppPreferences.setServiceEnabled(enabled)
    if (enabled) {
        LocationForegroundService.start(context)
    } else {
        LocationForegroundService.stop(context)
    }
}
