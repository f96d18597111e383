/*
 * Click handler that selects tab 5 and sets the fleet-screen flag to true. MainScreenSelectTab4
 * clears that flag again.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class MainScreenSelectTab5(
    private val selectedTabState: MutableIntState,
    private val showFleetScreenState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        selectedTabState.intValue = 5
        showFleetScreenState.value = true
    }
}
