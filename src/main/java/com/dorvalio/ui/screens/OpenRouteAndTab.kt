/*
 * Shows the route screen and sets the selected tab index to 1 in a single call.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/** Opens the route screen and selects tab 1. */
internal class OpenRouteAndTab(
    private val showRouteScreen: MutableState<Boolean>,
    private val selectedTab: MutableIntState,
) : Function0<Unit> {
    override fun invoke() {
        showRouteScreen.value = true
        // The tab is written after the visibility flag, always to the fixed index 1.
        selectedTab.intValue = 1
    }
}
