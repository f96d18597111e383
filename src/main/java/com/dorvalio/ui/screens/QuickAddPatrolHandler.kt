/*
 * Quick-adds a patrol at the coordinates captured at construction, then closes the quick-add
 * panel, the reverse order of the add-location handler.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState
import com.dorvalio.viewmodel.MapViewModel

internal class QuickAddPatrolHandler(
    private val viewModel: MapViewModel,
    private val userLat: Double,
    private val userLng: Double,
    private val showQuickAddState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        viewModel.quickAddPatrol(userLat, userLng)
        showQuickAddState.value = false
    }
}
