/*
 * Fills the "from" field from LocationTracker's last location, setting the coordinate and closing
 * suggestions at once. The address text comes later from a coroutine in the caller's scope. With
 * no location, the text and coordinate are cleared.
 */
package com.dorvalio.ui.screens

import com.dorvalio.util.LocationTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun RouteRadarUseCurrentLocation(
    scope: CoroutineScope, onFromCoordChange: (Pair<Double, Double>?) -> Unit,
    onFromSuggestionsChange: (List<PlaceSuggestion>) -> Unit, onShowFromSuggestionsChange: (Boolean) -> Unit,
    onFromLoadingChange: (Boolean) -> Unit, onFromTextChange: (String) -> Unit,
) {
    // Read once, so the null check and later uses see one value.
    val location = LocationTracker.location
    if (location != null) {
        onFromCoordChange(location.latitude to location.longitude)
        onFromSuggestionsChange(emptyList())
        onShowFromSuggestionsChange(false)
        scope.launch {
            RouteRadarLocationFill(location, onFromLoadingChange, onFromTextChange)
        }
    } else {
        // No known location: clear the field
        onFromTextChange("")
        onFromCoordChange(null)
    }
}
