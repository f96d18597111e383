package com.dorvalio.ui.screens

// Typing into a route field drops the resolved coordinate and toggles the suggestion list.
internal fun RouteRadarTextChanged(
    text: String,
    onTextChange: (String) -> Unit, onCoordChange: (Pair<Double, Double>?) -> Unit,
    onShowSuggestionsChange: (Boolean) -> Unit, onSuggestionsChange: (List<PlaceSuggestion>) -> Unit,
) {
    onTextChange(text)
    // Any edit discards the earlier coordinate, so it never outlives the text it was resolved
    // from.
    onCoordChange(null)
    if (text.isNotBlank()) {
        onShowSuggestionsChange(true)
    } else {
        onSuggestionsChange(emptyList())
        onShowSuggestionsChange(false)
    }
}
