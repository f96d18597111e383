/*
 * Fills a region dropdown with one item per region name. Picking an item stores that name as the
 * offline region and closes the menu.
 */
package com.dorvalio.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun ColumnScope.RegionDropdownItems(
    regions: Map<String, List<Double>>,
    offlineRegionName: MutableState<String>,
    showRegionMenu: MutableState<Boolean>,
) {
    // Items follow the map's key order, and the bounds values are not used here.
    for (key in regions.keys) {
        DropdownMenuItem(
            text = { Text(key) },
            onClick = {
                offlineRegionName.value = key
                showRegionMenu.value = false
            },
        )
    }
}
