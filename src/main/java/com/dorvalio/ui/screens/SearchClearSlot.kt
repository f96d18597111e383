/*
 * Draws the trailing content of a search field from shared state, and can be passed straight into
 * a composable slot. It shows a small spinner while suggestions load, or else a clear button once
 * text exists. That button runs ClearSearchAction on the same state holders.
 */
package com.dorvalio.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Trailing icon slot for a destination search row.
 *
 * - show a loading spinner whenever [suggestionsLoading] is true
 * - otherwise show the clear button whenever [toText].value.length > 0
 */
internal class SearchClearSlot(
    private val suggestionsLoading: MutableState<Boolean>,
    private val toText: MutableState<String>,
    private val toCoord: MutableState<Pair<Double, Double>?>,
    private val toSuggestions: MutableState<List<PlaceSuggestion>>,
    private val showSuggestions: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Loading takes priority, so the clear button stays hidden even when text is present; with
        // no loading and empty text nothing is drawn.
        if (suggestionsLoading.value) {
            CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
        } else if (toText.value.length > 0) {
            IconButton(
                onClick = remember(toText, toCoord, toSuggestions, showSuggestions) {
                    ClearSearchAction(
                        toText,
                        toCoord,
                        toSuggestions,
                        showSuggestions
                    )
                },
                content = { Icon(Icons.Default.Clear, contentDescription = null) }
            )
        }
    }
}
