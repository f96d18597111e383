/*
 * Draws the bottom bar's buttons inside the bar's RowScope. Each button shows as selected when the
 * shared tab index equals its own number, and its click handler is one of the MainScreenSelectTab
 * objects, which write that number back. Two buttons appear only under a condition: Admin when the
 * UI state has isAdmin set, and Fleet when SubscriptionRepository.isBusiness() returns true. Fleet
 * and More also change the sub-screen flags passed in.
 */
package com.dorvalio.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AdminPanelSettings
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemColors
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.dorvalio.R
import com.dorvalio.data.repository.SubscriptionRepository
import com.dorvalio.viewmodel.MapUiState

internal class MainScreenNavItems(
    private val selectedTabState: MutableIntState,
    private val navItemColors: NavigationBarItemColors,
    private val showFleetScreenState: MutableState<Boolean>,
    private val showSettingsState: MutableState<Boolean>,
    private val showStatsState: MutableState<Boolean>,
    private val showRouteScreenState: MutableState<Boolean>,
    private val uiStateState: State<MapUiState>
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // Buttons appear left to right in the order they are called here, not in index order.
        // Fleet (5) comes before More (4), and index 2 is missing from the row unless Admin is
        // shown.
        with(rowScope) {
            NavigationBarItem(
                selected = selectedTabState.intValue == 0,
                onClick = MainScreenSelectTab0(selectedTabState),
                icon = { Icon(Icons.Default.Map, contentDescription = "Map") },
                label = { Text(stringResource(R.string.tab_map)) },
                colors = navItemColors
            )
            NavigationBarItem(
                selected = selectedTabState.intValue == 1,
                onClick = MainScreenSelectTab1(selectedTabState),
                icon = { Icon(Icons.Default.Warning, contentDescription = "Warnings") },
                label = { Text(stringResource(R.string.tab_warnings)) },
                colors = navItemColors
            )
            // Reading uiStateState.value during composition makes this row recompose when the UI
            // state changes, so the Admin button appears or goes away as isAdmin flips.
            if (uiStateState.value.isAdmin) {
                NavigationBarItem(
                    selected = selectedTabState.intValue == 2,
                    onClick = MainScreenSelectTab2(selectedTabState),
                    icon = { Icon(Icons.Default.AdminPanelSettings, contentDescription = "Admin") },
                    label = { Text("Admin") },
                    colors = navItemColors
                )
            }
            NavigationBarItem(
                selected = selectedTabState.intValue == 3,
                onClick = MainScreenSelectTab3(selectedTabState),
                icon = { Icon(Icons.Default.People, contentDescription = "Social") },
                label = { Text(stringResource(R.string.tab_social)) },
                colors = navItemColors
            )
            // This condition is checked again on each composition of the row.
            if (SubscriptionRepository.isBusiness()) {
                NavigationBarItem(
                    selected = selectedTabState.intValue == 5,
                    onClick = MainScreenSelectTab5(selectedTabState, showFleetScreenState),
                    icon = { Icon(Icons.Default.DirectionsCar, contentDescription = "Fleet") },
                    label = { Text(stringResource(R.string.tab_fleet)) },
                    colors = navItemColors
                )
            }
            // More is always the last button. Its handler clears every sub-screen flag, including
            // the fleet flag that the Fleet button sets.
            NavigationBarItem(
                selected = selectedTabState.intValue == 4,
                onClick = MainScreenSelectTab4(
                    selectedTabState,
                    showSettingsState,
                    showStatsState,
                    showRouteScreenState,
                    showFleetScreenState
                ),
                icon = { Icon(Icons.Default.Person, contentDescription = "More") },
                label = { Text(stringResource(R.string.tab_more)) },
                colors = navItemColors
            )
        }
    }
}
