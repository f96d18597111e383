/*
 * Closes the quick-add panel, then reports the user coordinates captured at construction to the
 * add-location callback, so later location changes are not seen.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState

internal class AddLocationHandler(
    private val onAddLocation: (Double, Double) -> Unit,
    private val userLat: Double,
    private val userLng: Double,
    private val showQuickAddState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showQuickAddState.value = false
        onAddLocation(userLat, userLng)
    }
}
