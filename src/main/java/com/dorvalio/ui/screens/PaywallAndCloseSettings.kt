package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState

/** Opens the paywall and closes the settings screen. */
internal class PaywallAndCloseSettings(
    private val showPaywall: MutableState<Boolean>,
    private val showSettings: MutableState<Boolean>,
) : Function0<Unit> {
    /**
     * Both flags are written in one call, so the paywall opens as the settings screen closes.
     */
    override fun invoke() {
        showPaywall.value = true
        showSettings.value = false
    }
}
