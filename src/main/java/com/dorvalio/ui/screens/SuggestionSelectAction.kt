/*
 * Applies a picked suggestion to shared search state: the field shows its shortName, the
 * coordinate is set from its position, and the suggestion list is hidden and emptied.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Selects a [PlaceSuggestion] into a text field and accompanying coordinate.
 */
internal class SuggestionSelectAction(
    private val suggestion: PlaceSuggestion,
    private val toText: MutableState<String>,
    private val toCoord: MutableState<Pair<Double, Double>?>,
    private val showSuggestions: MutableState<Boolean>,
    private val toSuggestions: MutableState<List<PlaceSuggestion>>
) : () -> Unit {
    override fun invoke() {
        toText.value = suggestion.shortName
        // The pair is stored latitude first, then longitude.
        toCoord.value = suggestion.lat to suggestion.lon
        showSuggestions.value = false
        toSuggestions.value = emptyList()
    }
}
