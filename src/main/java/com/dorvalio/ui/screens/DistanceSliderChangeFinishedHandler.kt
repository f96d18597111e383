/*
 * Saves the slider's last distance from shared state into the category once dragging ends.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableIntState

internal fun DistanceSliderChangeFinishedHandler(
    category: WarningCategory,
    distance: MutableIntState
): () -> Unit = {
    category.setDistance(distance.intValue)
}
