/*
 * Callback that reports the bound radar to the view model by id; only the id is sent.
 */
package com.dorvalio.ui.screens

import com.dorvalio.data.model.Radar
import com.dorvalio.viewmodel.MapViewModel

internal class DashboardScreenReportRadar(
    private val viewModel: MapViewModel,
    private val radar: Radar
) : Function0<Unit> {
    override operator fun invoke() {
        viewModel.reportRadar(radar.id)
    }
}
