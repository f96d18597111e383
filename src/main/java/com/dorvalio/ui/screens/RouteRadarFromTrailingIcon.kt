/*
 * Chooses what appears at the end of the "from" field: a small spinner while suggestions load, a
 * current-location button once the field has text, and nothing otherwise. Tapping the button
 * passes the scope and every field callback to RouteRadarUseCurrentLocation, which sets the
 * coordinate, hides suggestions and fills the text.
 */
package com.dorvalio.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun RouteRadarFromTrailingIcon(
    fromSuggestionsLoading: Boolean,
    fromText: String, onFromTextChange: (String) -> Unit,
    scope: CoroutineScope, onFromCoordChange: (Pair<Double, Double>?) -> Unit,
    onFromSuggestionsChange: (List<PlaceSuggestion>) -> Unit, onShowFromSuggestionsChange: (Boolean) -> Unit,
    onFromLoadingChange: (Boolean) -> Unit,
) {
    // Loading is checked first, so the button stays hidden during loading even when text is
    // present.
    if (fromSuggestionsLoading) {
        CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
    } else if (fromText.isNotEmpty()) {
        IconButton(onClick = {
            RouteRadarUseCurrentLocation(
                scope, onFromCoordChange,
                onFromSuggestionsChange, onShowFromSuggestionsChange,
                onFromLoadingChange, onFromTextChange,
            )
        }) {
            // A null description gives screen readers no label for this button.
            Icon(Icons.Default.MyLocation, contentDescription = null)
        }
    }
}
