/*
 * Row click callback that passes the whole bound radar object, not just its id, to selectRadar.
 */
package com.dorvalio.ui.screens

import com.dorvalio.data.model.Radar
import com.dorvalio.viewmodel.MapViewModel

internal class DashboardScreenTrafficRowClick(
    private val viewModel: MapViewModel,
    private val radar: Radar
) : Function0<Unit> {
    override operator fun invoke() {
        viewModel.selectRadar(radar)
    }
}
