package com.dorvalio.ui.screens

import com.dorvalio.data.model.Radar
import com.dorvalio.viewmodel.MapViewModel

internal class DashboardScreenLambda3_1_3_1_3_1(
    private val viewModel: MapViewModel,
    private val radar: Radar
) : Function0<Unit> {
    override operator fun invoke() {
        // Selects the tapped row's radar, which is captured at construction.
        viewModel.selectRadar(radar)
    }
}
