package com.dorvalio.ui.screens

// Picking a suggestion fills the "from" field and closes the list.
internal fun RouteRadarSuggestionPick(
    suggestion: PlaceSuggestion,
    onFromTextChange: (String) -> Unit, onFromCoordChange: (Pair<Double, Double>?) -> Unit,
    onShowFromSuggestionsChange: (Boolean) -> Unit, onFromSuggestionsChange: (List<PlaceSuggestion>) -> Unit,
) {
    onFromTextChange(suggestion.shortName)
    // The suggestion's own lat/lon become the coordinate, so the text and coordinate stay
    // consistent.
    onFromCoordChange(suggestion.lat to suggestion.lon)
    onShowFromSuggestionsChange(false)
    onFromSuggestionsChange(emptyList())
}
