/*
 * Handles the overlay switch by updating the UI state, saving the choice, then broadcasting a
 * toggle action to the location service.
 */
package com.dorvalio.ui.screens

import android.content.Context
import android.content.Intent

import androidx.compose.runtime.MutableState

import com.dorvalio.data.prefs.AppPreferences
import com.dorvalio.service.LocationForegroundService

/**
 * The broadcast intent carries no extras, and the preference is written before the intent is sent.
 */
internal fun OverlayToggleHandler(context: Context, overlayEnabled: MutableState<Boolean>): (Boolean) -> Unit = { enabled ->
    overlayEnabled.value = enabled
    AppPreferences.setOverlayEnabled(enabled)
    // Tell the running overlay to show or hide itself
    context.sendBroadcast(Intent(LocationForegroundService.ACTION_TOGGLE_OVERLAY))
}
