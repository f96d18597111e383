/*
 * Renders a two-field route form: a start field and a destination field, each with its own
 * suggestion dropdown, then a full-width action button and an error card that appears while a
 * message is set. All state lives in MutableState holders handed to RouteRadarColumnContent. The
 * caller owns that state; this code reads values during composition and writes them only from
 * callbacks. Text changes, suggestion picks and trailing-icon actions go to helper functions. The
 * start field passes them small setter lambdas, while the destination field's clear slot, pick
 * action and route action receive the holders themselves. The start field's IME Next action moves
 * focus to the destination field through the shared FocusRequester, and both the destination's IME
 * Search and the button run routeOnClick.
 */
package com.dorvalio.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.filled.Route
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

/**
 * Content of the route input card: start and destination fields with their
 * suggestion lists, the route button and an optional error card.
 */
internal class RouteRadarColumnContent(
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
) {
    /**
     * Invoked like a function with the enclosing card's ColumnScope, and lays out the whole form
     * in its own padded Column.
     */
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // Reading every displayed value up front subscribes this composition to those holders, so
        // a write from any callback below causes recomposition with fresh values.
        val fromLoadingValue = fromLoading.value
        val fromTextValue = fromText.value
        val showFromSuggestionsValue = showFromSuggestions.value
        val fromSuggestionsValue = fromSuggestions.value
        val toTextValue = toText.value
        val showSuggestionsValue = showSuggestions.value
        val toSuggestionsValue = toSuggestions.value
        val isLoadingValue = isLoading.value
        val errorMsgValue = errorMsg.value
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // The modifier order matters: background comes after padding(top = 12.dp), so the
                // tinted shape fills only the remaining 36 by 24 dp area and draws as a pill
                // rather than a full circle. With Alignment.Top on the row, this places the badge
                // lower than the field's top edge. The same color value tints both the background,
                // at 15% alpha, and the icon.
                Box(modifier = Modifier.size(36.dp).padding(top = 12.dp).background(color = Color(0xFF2E7D32).copy(alpha = 0.15f), shape = CircleShape), contentAlignment = Alignment.Center) {
                    // While fromLoading is true, a spinner replaces the icon; fromLoading is
                    // written through the last setter passed to RouteRadarFromTrailingIcon.
                    if (fromLoadingValue) CircularProgressIndicator(modifier = Modifier.size(16.dp), color = Color(0xFF2E7D32), strokeWidth = 2.dp)
                    else Icon(imageVector = Icons.Default.MyLocation, contentDescription = null, modifier = Modifier.size(18.dp), tint = Color(0xFF2E7D32))
                }
                // weight(1f) gives the field column all row width left after the 36 dp badge and
                // the 10 dp gap.
                Column(modifier = Modifier.weight(1f)) {
                    // onValueChange is remembered and keyed on the four holder objects, so the
                    // lambda is rebuilt only if the caller supplies different holders, not on each
                    // keystroke. Each change goes to RouteRadarTextChanged with setters for text,
                    // coordinate, dropdown visibility and suggestion list. The trailing icon reads
                    // fromSuggestionsLoading and fromText inside its own slot lambda.
                    OutlinedTextField(
                        value = fromTextValue,
                        onValueChange = remember(fromText, fromCoord, showFromSuggestions, fromSuggestions) {
                            { text: String -> RouteRadarTextChanged(text, { fromText.value = it }, { fromCoord.value = it }, { showFromSuggestions.value = it }, { fromSuggestions.value = it }) }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { fromPlaceholder() },
                        trailingIcon = { RouteRadarFromTrailingIcon(fromSuggestionsLoading.value, fromText.value, { fromText.value = it }, scope, { fromCoord.value = it }, { fromSuggestions.value = it }, { showFromSuggestions.value = it }, { fromLoading.value = it }) },
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                        keyboardActions = remember(toFocus) { RouteRadarFocusAction(toFocus) },
                        singleLine = true,
                        shape = RoundedCornerShape(12.dp)
                    )
                    // Both conditions are needed: with the flag on but an empty list, neither the
                    // spacer nor the card is drawn.
                    if (showFromSuggestionsValue && fromSuggestionsValue.isNotEmpty()) {
                        Spacer(Modifier.height(4.dp))
                        Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)) {
                            // A pick receives the same four setters as the text-change path, so it
                            // can update text, coordinate, visibility and list together.
                            RouteRadarSuggestionList(fromSuggestionsValue) { RouteRadarSuggestionPick(it, { fromText.value = it }, { fromCoord.value = it }, { showFromSuggestions.value = it }, { fromSuggestions.value = it }) }
                        }
                    }
                }
            }
            // Divider is referenced by its full package name because it is not imported.
            androidx.compose.material3.Divider(thickness = 0.5.dp, color = MaterialTheme.colorScheme.outlineVariant)
            // The destination row mirrors the start row but has no loading spinner; its badge
            // always shows the icon.
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                Box(modifier = Modifier.size(36.dp).padding(top = 12.dp).background(color = Color(0xFFD32F2F).copy(alpha = 0.15f), shape = CircleShape), contentAlignment = Alignment.Center) {
                    Icon(imageVector = Icons.Default.LocationOn, contentDescription = null, modifier = Modifier.size(18.dp), tint = Color(0xFFD32F2F))
                }
                Column(modifier = Modifier.weight(1f)) {
                    // focusRequester(toFocus) makes this field the target of the start field's
                    // Next action. routeOnClick returns a function: onSearch builds and calls it
                    // on each Search press, while the button below passes the returned function as
                    // onClick.
                    OutlinedTextField(
                        value = toTextValue,
                        onValueChange = remember(toText, toCoord, showSuggestions, toSuggestions) {
                            { text: String -> RouteRadarTextChanged(text, { toText.value = it }, { toCoord.value = it }, { showSuggestions.value = it }, { toSuggestions.value = it }) }
                        },
                        modifier = Modifier.fillMaxWidth().focusRequester(toFocus),
                        placeholder = { toPlaceholder() },
                        trailingIcon = { SearchClearSlot(suggestionsLoading, toText, toCoord, toSuggestions, showSuggestions)() },
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                        keyboardActions = KeyboardActions(onSearch = { routeOnClick(showSuggestions, scope, isLoading, errorMsg, hasResult, fromCoord, fromText, toCoord, toText, routeEntries, routeKm, routeMinutes, radarAddresses)() }),
                        singleLine = true,
                        shape = RoundedCornerShape(12.dp)
                    )
                    // Same visibility rule as the start dropdown: flag set and list non-empty.
                    if (showSuggestionsValue && toSuggestionsValue.isNotEmpty()) {
                        Spacer(Modifier.height(4.dp))
                        Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)) {
                            // SuggestionSelectAction receives the holders directly and returns an
                            // action, which is invoked at once for the tapped suggestion.
                            RouteRadarSuggestionList(toSuggestionsValue) { SuggestionSelectAction(it, toText, toCoord, showSuggestions, toSuggestions)() }
                        }
                    }
                }
            }
            // The button is enabled only when no route is loading and both texts are non-blank.
            // For example, a start of "Zagreb" with a destination of "   " keeps it disabled. Only
            // the text is checked here, not whether a coordinate was picked.
            Button(
                onClick = routeOnClick(
                    showSuggestions,
                    scope,
                    isLoading,
                    errorMsg,
                    hasResult,
                    fromCoord,
                    fromText,
                    toCoord,
                    toText,
                    routeEntries,
                    routeKm,
                    routeMinutes,
                    radarAddresses
                ),
                modifier = Modifier.fillMaxWidth().height(50.dp),
                enabled = !isLoadingValue && toTextValue.isNotBlank() && fromTextValue.isNotBlank(),
                shape = RoundedCornerShape(14.dp)
            ) { routeButtonContent(isLoading) }
            // The error card exists only while errorMsg is non-null; clearing it to null removes
            // the card on the next recomposition.
            errorMsgValue?.let { msg ->
                Card(shape = RoundedCornerShape(10.dp), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer)) { errorCardContent(msg) }
            }
        }
    }
}

/**
 * Placeholder hints for the start field; the next one serves the destination field.
 */
@Composable
private fun fromPlaceholder() = Text("Polazište (grad, adresa)")

@Composable
private fun toPlaceholder() = Text("Odredište (grad, adresa)")

/**
 * Suggestion rows: short name over the full name; tapping a row hands its suggestion to [onPick].
 */
@Composable
private fun RouteRadarSuggestionList(suggestions: List<PlaceSuggestion>, onPick: (PlaceSuggestion) -> Unit) {
    // A plain Column with no scrolling, so every suggestion in the list is laid out, one clickable
    // row each.
    Column {
        suggestions.forEach { suggestion ->
            Column(modifier = Modifier.fillMaxWidth().clickable { onPick(suggestion) }.padding(horizontal = 14.dp, vertical = 10.dp)) {
                // Both texts are capped at one line with an ellipsis, so long names do not change
                // the row height.
                Text(suggestion.shortName, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(suggestion.displayName, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

/** The route button shows a spinner while the route loads. */
@Composable
private fun RowScope.routeButtonContent(isLoading: MutableState<Boolean>) {
    // As a RowScope extension it fills the Button's row content. A 22 dp spinner in onPrimary
    // replaces the icon, gap and label while isLoading is true, so it stays visible against the
    // button color.
    if (isLoading.value) CircularProgressIndicator(modifier = Modifier.size(22.dp), color = MaterialTheme.colorScheme.onPrimary, strokeWidth = 2.dp)
    else {
        Icon(Icons.Default.Route, contentDescription = null)
        Spacer(Modifier.width(8.dp))
        Text("Pronađi radare na ruti", fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun errorCardContent(msg: String) {
    // onErrorContainer is the text color paired with the errorContainer background of the
    // enclosing card.
    Text(msg, modifier = Modifier.padding(12.dp), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onErrorContainer)
}
