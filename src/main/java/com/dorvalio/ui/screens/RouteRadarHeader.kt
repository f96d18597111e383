package com.dorvalio.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

/**
 * First row of the list: the route input card holding [RouteRadarColumnContent].
 */
@Composable
internal fun RouteRadarHeader(
    fromLoading: MutableState<Boolean>,
    toFocus: FocusRequester,
    fromText: MutableState<String>,
    fromCoord: MutableState<Pair<Double, Double>?>,
    showFromSuggestions: MutableState<Boolean>,
    fromSuggestions: MutableState<List<PlaceSuggestion>>,
    fromSuggestionsLoading: MutableState<Boolean>,
    scope: CoroutineScope,
    toText: MutableState<String>,
    toCoord: MutableState<Pair<Double, Double>?>,
    showSuggestions: MutableState<Boolean>,
    toSuggestions: MutableState<List<PlaceSuggestion>>,
    isLoading: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    hasResult: MutableState<Boolean>,
    routeEntries: MutableState<List<RouteRadarEntry>>,
    routeKm: MutableState<Double>,
    routeMinutes: MutableState<Double>,
    radarAddresses: MutableState<Map<String, String>>,
    suggestionsLoading: MutableState<Boolean>,
) {
    Card(modifier = Modifier.fillMaxWidth().padding(top = 8.dp), shape = RoundedCornerShape(16.dp)) {
        RouteRadarColumnContent(
            fromLoading, toFocus, fromText, fromCoord, showFromSuggestions, fromSuggestions, fromSuggestionsLoading, scope,
            toText, toCoord, showSuggestions, toSuggestions, isLoading, errorMsg, hasResult, routeEntries, routeKm, routeMinutes,
            radarAddresses, suggestionsLoading
        )(this)
    }
}
