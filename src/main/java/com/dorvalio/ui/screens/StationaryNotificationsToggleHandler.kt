/*
 * Handles the stationary-notifications switch by mirroring it into UI state, then saving the
 * choice to app preferences.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState

import com.dorvalio.data.prefs.AppPreferences

internal fun StationaryNotificationsToggleHandler(notifStationary: MutableState<Boolean>): (Boolean) -> Unit = { enabled ->
    notifStationary.value = enabled
    AppPreferences.setNotificationsWhileStationary(enabled)
}
