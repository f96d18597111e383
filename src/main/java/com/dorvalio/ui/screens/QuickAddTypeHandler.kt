/*
 * Quick-adds a radar of the chosen type at the user coordinates fixed at construction, then hides
 * the quick-add panel. The panel closes only after the view model call returns.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState
import com.dorvalio.data.model.RadarType
import com.dorvalio.viewmodel.MapViewModel

internal class QuickAddTypeHandler(
    private val viewModel: MapViewModel,
    private val userLat: Double,
    private val userLng: Double,
    private val showQuickAddState: MutableState<Boolean>,
) : (RadarType) -> Unit {
    override fun invoke(type: RadarType) {
        viewModel.quickAdd(type, userLat, userLng)
        showQuickAddState.value = false
    }
}
