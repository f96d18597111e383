package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState

/** Opens the paywall and closes the route screen. */
internal class OpenPaywallRoute(
    private val showPaywall: MutableState<Boolean>,
    private val showRouteScreen: MutableState<Boolean>,
) : Function0<Unit> {
    /**
     * Both flags are written in one call, so the paywall opens as the route screen closes.
     */
    override fun invoke() {
        showPaywall.value = true
        showRouteScreen.value = false
    }
}
