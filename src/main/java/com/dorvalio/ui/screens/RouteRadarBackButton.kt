/*
 * Shows a back-arrow icon button that runs the given callback when tapped; the "Back" label lets
 * screen readers announce it.
 */
package com.dorvalio.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun RouteRadarBackButton(onNavigateBack: () -> Unit) {
    IconButton(onClick = onNavigateBack) {
        // The auto-mirrored arrow flips direction in right-to-left layouts.
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
    }
}
