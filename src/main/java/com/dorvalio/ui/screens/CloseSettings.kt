/*
 * Hides the settings screen by writing false into its shared visibility flag each call.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState

/** Closes the settings screen. */
internal class CloseSettings(
    private val showSettings: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showSettings.value = false
    }
}
