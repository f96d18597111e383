/*
 * Handles the notifications switch by first updating the on-screen state and then saving the
 * choice to app preferences.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState

import com.dorvalio.data.prefs.AppPreferences

internal fun NotificationsToggleHandler(notifEnabled: MutableState<Boolean>): (Boolean) -> Unit = { enabled ->
    notifEnabled.value = enabled
    AppPreferences.setNotificationsEnabled(enabled)
}
