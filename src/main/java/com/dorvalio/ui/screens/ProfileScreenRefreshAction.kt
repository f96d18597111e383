/*
 * Draws a refresh icon button inside a row, whose click runs a reload object that asks the view
 * model for the profile again.
 */
package com.dorvalio.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import com.dorvalio.viewmodel.MapViewModel

// Top bar action that reloads the profile.
@Composable
internal fun RowScope.ProfileScreenRefreshAction(viewModel: MapViewModel) {
    // A new reload object is built on each recomposition.
    IconButton(
        onClick = ProfileScreenReload(viewModel)
    ) {
        Icon(Icons.Filled.Refresh, contentDescription = null)
    }
}
