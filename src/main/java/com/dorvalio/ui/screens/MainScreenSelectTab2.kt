/*
 * Click handler that sets the shared tab index to 2.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableIntState

internal class MainScreenSelectTab2(
    private val selectedTabState: MutableIntState
) : () -> Unit {
    override fun invoke() {
        selectedTabState.intValue = 2
    }
}
