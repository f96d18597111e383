/*
 * Click handler that selects tab 4 and sets all four sub-screen flags to false. As a result, none
 * of the settings, stats, route or fleet screens stays open when this tab is chosen.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class MainScreenSelectTab4(
    private val selectedTabState: MutableIntState,
    private val showSettingsState: MutableState<Boolean>,
    private val showStatsState: MutableState<Boolean>,
    private val showRouteScreenState: MutableState<Boolean>,
    private val showFleetScreenState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        selectedTabState.intValue = 4
        showSettingsState.value = false
        showStatsState.value = false
        showRouteScreenState.value = false
        showFleetScreenState.value = false
    }
}
