/*
 * Draws the bottom navigation bar as a composable function object. It holds the tab index, the
 * sub-screen flags and the UI state, and passes them unchanged to MainScreenNavItems, which draws
 * the buttons.
 */
package com.dorvalio.ui.screens

import androidx.compose.foundation.layout.height
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItemColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.dorvalio.viewmodel.MapUiState

internal class MainScreenNavBar(
    private val selectedTabState: MutableIntState,
    private val navItemColors: NavigationBarItemColors,
    private val showFleetScreenState: MutableState<Boolean>,
    private val showSettingsState: MutableState<Boolean>,
    private val showStatsState: MutableState<Boolean>,
    private val showRouteScreenState: MutableState<Boolean>,
    private val uiStateState: State<MapUiState>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The bar is 66 dp tall, with a transparent container and zero tonal elevation, so
        // whatever lies behind it shows through.
        NavigationBar(
            modifier = Modifier.height(66.dp),
            containerColor = Color.Transparent,
            tonalElevation = 0.dp,
            // Composable classes lack the JVM bridge of a function type, so the items are invoked
            // directly.
            content = { MainScreenNavItems(
                selectedTabState,
                navItemColors,
                showFleetScreenState,
                showSettingsState,
                showStatsState,
                showRouteScreenState,
                uiStateState
            )(this) }
        )
    }
}
