/*
 * Resets the shared Compose state of a search field in one callable step, usable wherever a () ->
 * Unit is expected.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Clears a search field (text, coordinate, and visible suggestions).
 */
internal class ClearSearchAction(
    private val toText: MutableState<String>,
    private val toCoord: MutableState<Pair<Double, Double>?>,
    private val toSuggestions: MutableState<List<PlaceSuggestion>>,
    private val showSuggestions: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The coordinate goes to null, so no stale location stays paired with the now empty text.
        toText.value = ""; toCoord.value = null; toSuggestions.value = emptyList(); showSuggestions.value = false
    }
}
