package com.dorvalio.ui.screens

import com.dorvalio.data.model.Radar
import com.dorvalio.viewmodel.MapViewModel

internal class DashboardScreenLambda2_1_7(
    private val viewModel: MapViewModel,
    private val radar: Radar
) : Function0<Unit> {
    override operator fun invoke() {
        // Both callbacks are singletons, so each delete reuses the same instances.
        viewModel.adminDeleteRadar(radar.id, DashboardScreenLambda2_1_7_1, DashboardScreenLambda2_1_7_2)
    }
}
