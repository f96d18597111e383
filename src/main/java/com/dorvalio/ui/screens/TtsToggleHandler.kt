/*
 * Handles the TTS switch by updating its UI state, then saving the choice to app preferences.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState

import com.dorvalio.data.prefs.AppPreferences

internal fun TtsToggleHandler(ttsEnabled: MutableState<Boolean>): (Boolean) -> Unit = { enabled ->
    ttsEnabled.value = enabled
    AppPreferences.setTtsEnabled(enabled)
}
