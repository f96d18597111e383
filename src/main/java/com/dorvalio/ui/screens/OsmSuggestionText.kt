/*
 * Shows the OpenStreetMap speed-limit suggestion in the primary colour, but only when a suggestion
 * is set and no speed-limit fetch is running.
 */
package com.dorvalio.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun OsmSuggestionText(
    osmSuggestion: MutableState<Int?>,
    isFetchingSpeedLimit: MutableState<Boolean>,
) {
    osmSuggestion.value?.let { suggestion ->
        if (!isFetchingSpeedLimit.value) {
            Text(
                "OpenStreetMap prijedlog: $suggestion km/h",
                color = MaterialTheme.colorScheme.primary,
            )
        }
    }
}
