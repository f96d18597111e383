package com.dorvalio.ui.screens

// Typing into the "from" field drops the resolved coordinate and toggles the suggestion list.
internal fun RouteRadarFromTextChanged(
    text: String,
    onFromTextChange: (String) -> Unit, onFromCoordChange: (Pair<Double, Double>?) -> Unit,
    onShowFromSuggestionsChange: (Boolean) -> Unit, onFromSuggestionsChange: (List<PlaceSuggestion>) -> Unit,
) {
    onFromTextChange(text)
    // Any edit discards the earlier coordinate, so it never outlives the text it was resolved
    // from.
    onFromCoordChange(null)
    if (text.isNotBlank()) {
        onShowFromSuggestionsChange(true)
    } else {
        onFromSuggestionsChange(emptyList())
        onShowFromSuggestionsChange(false)
    }
}
