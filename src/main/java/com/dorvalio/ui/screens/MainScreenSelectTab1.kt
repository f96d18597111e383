/*
 * Click handler that sets the shared tab index to 1.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableIntState

internal class MainScreenSelectTab1(
    private val selectedTabState: MutableIntState
) : () -> Unit {
    override fun invoke() {
        selectedTabState.intValue = 1
    }
}
