/*
 * Shows the settings screen by writing true into its shared flag on every invocation.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState

/** Opens the settings screen. */
internal class OpenSettings(
    private val showSettings: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showSettings.value = true
    }
}
