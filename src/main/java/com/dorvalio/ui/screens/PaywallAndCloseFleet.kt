package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState

/** Opens the paywall and closes the fleet screen. */
internal class PaywallAndCloseFleet(
    private val showPaywall: MutableState<Boolean>,
    private val showFleetScreen: MutableState<Boolean>,
) : Function0<Unit> {
    /**
     * Both flags are written in one call, so the paywall opens as the fleet screen closes.
     */
    override fun invoke() {
        showPaywall.value = true
        showFleetScreen.value = false
    }
}
