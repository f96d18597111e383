/*
 * Builds the rows of a lazy column for a route radar screen. A header item comes first and
 * receives every shared state object. When hasResult is true, a summary card follows, then either
 * a no-radars message or a title with one card per radar entry. A spacer always closes the list.
 * The states are only read here and passed on to RouteRadarHeader, RouteRadarCardContent and
 * RouteRadarCard.
 */
package com.dorvalio.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

/**
 * Implements (LazyListScope) -> Unit so an instance can be passed wherever a lazy list content
 * lambda is expected. Each constructor argument is the same MutableState object that is handed on
 * to the header, so both share state.
 */
internal class RouteRadarLazyListContent(
    private val fromLoading: MutableState<Boolean>,
    private val toFocus: FocusRequester,
    private val fromText: MutableState<String>,
    private val fromCoord: MutableState<Pair<Double, Double>?>,
    private val showFromSuggestions: MutableState<Boolean>,
    private val fromSuggestions: MutableState<List<PlaceSuggestion>>,
    private val fromSuggestionsLoading: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val toText: MutableState<String>,
    private val toCoord: MutableState<Pair<Double, Double>?>,
    private val showSuggestions: MutableState<Boolean>,
    private val toSuggestions: MutableState<List<PlaceSuggestion>>,
    private val isLoading: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val hasResult: MutableState<Boolean>,
    private val routeEntries: MutableState<List<RouteRadarEntry>>,
    private val routeKm: MutableState<Double>,
    private val routeMinutes: MutableState<Double>,
    private val radarAddresses: MutableState<Map<String, String>>,
    private val suggestionsLoading: MutableState<Boolean>
) : (LazyListScope) -> Unit {

    /**
     * Items are added in a fixed order: header, optional result rows, then spacer.
     */
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item {
            RouteRadarHeader(
                fromLoading = fromLoading,
                toFocus = toFocus,
                fromText = fromText,
                fromCoord = fromCoord,
                showFromSuggestions = showFromSuggestions,
                fromSuggestions = fromSuggestions,
                fromSuggestionsLoading = fromSuggestionsLoading,
                scope = scope,
                toText = toText,
                toCoord = toCoord,
                showSuggestions = showSuggestions,
                toSuggestions = toSuggestions,
                isLoading = isLoading,
                errorMsg = errorMsg,
                hasResult = hasResult,
                routeEntries = routeEntries,
                routeKm = routeKm,
                routeMinutes = routeMinutes,
                radarAddresses = radarAddresses,
                suggestionsLoading = suggestionsLoading,
            )
        }
        // hasResult is read when invoke runs, so the result rows match the state at that moment.
        if (hasResult.value) {
            lazyColumn.item {
                Card(
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = Color.Transparent,
                    ),
                    elevation = CardDefaults.cardElevation(
                        defaultElevation = 0.dp,
                    ),
                    border = BorderStroke(0.5.dp, Color.White.copy(alpha = 0.12f)),
                ) {
                    // The card content receives the state objects themselves, not their current
                    // values.
                    RouteRadarCardContent(routeKm, routeMinutes, routeEntries)
                }
            }
            // With an empty entry list, a message takes the place of the title and cards, so the
            // title never appears without cards below it.
            if (routeEntries.value.isEmpty()) {
                lazyColumn.item {
                    Text(
                        "Keine Blitzer auf der Strecke gefunden (ADAC-Meldungen).",
                        modifier = Modifier.padding(16.dp),
                        style = MaterialTheme.typography.bodyMedium,
                        color = RouteRadarSecondaryText,
                    )
                }
            } else {
                lazyColumn.item {
                    Text(
                        "Blitzer auf der Strecke",
                        style = MaterialTheme.typography.titleSmall,
                        color = RouteRadarPrimaryText,
                        modifier = Modifier.padding(bottom = 8.dp),
                    )
                }
                // Reading the list once means count and list[index] use the same list, even if
                // routeEntries.value is replaced later.
                val list = routeEntries.value
                // No key is given, so items are identified by their position.
                lazyColumn.items(count = list.size) { index ->
                    val entry = list[index]
                    // A radar id missing from radarAddresses passes null, which is distinct from
                    // an empty-string address.
                    RouteRadarCard(entry, radarAddresses.value[entry.radar.id])
                }
            }
        }
        // Adds 80 dp of space after the last row, with or without a result.
        lazyColumn.item {
            Spacer(Modifier.height(80.dp))
        }
    }
}
