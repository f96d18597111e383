package com.dorvalio.ui.screens

import com.dorvalio.data.model.Radar
import com.dorvalio.viewmodel.MapViewModel

internal class DashboardScreenLambda3_1_3_1_1_1(
    private val viewModel: MapViewModel,
    private val nearestSpeedRadar: Radar
) : Function0<Unit> {
    override operator fun invoke() {
        // Selects the same radar instance that the card was built from.
        viewModel.selectRadar(nearestSpeedRadar)
    }
}
