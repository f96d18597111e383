/*
 * Renders the HUD banner inside an animated visibility scope, using the nearest alert and road
 * name from the map UI state.
 */
package com.dorvalio.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.dorvalio.viewmodel.MapUiState

/** Shows the HUD banner for the nearest alert, if there is one. */
@Composable
internal fun AnimatedVisibilityScope.HudBannerContent(
    uiState: State<MapUiState>,
    hudDismissed: MutableState<Boolean>,
) {
    // With no nearest alert, the function returns early and draws nothing.
    val alert = uiState.value.nearestAlert ?: return
    // Keying remember on hudDismissed keeps one DismissHud instance across recompositions until a
    // different state object is passed.
    RadarHudBanner(
        alert,
        uiState.value.roadName,
        remember(hudDismissed) { DismissHud(hudDismissed) },
    )
}
