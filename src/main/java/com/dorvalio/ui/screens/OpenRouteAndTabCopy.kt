/*
 * Does exactly what OpenRouteAndTab does: shows the route screen, then selects tab index 1.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class OpenRouteAndTabCopy(
    private val showRouteScreen: MutableState<Boolean>,
    private val selectedTab: MutableIntState,
) : Function0<Unit> {
    override fun invoke() {
        showRouteScreen.value = true
        selectedTab.intValue = 1
    }
}
