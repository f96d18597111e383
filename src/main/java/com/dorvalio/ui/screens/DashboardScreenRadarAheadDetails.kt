/*
 * Callback that makes the bound radar the view model's selection, as opposed to the null passed
 * when closing detail.
 */
package com.dorvalio.ui.screens

import com.dorvalio.data.model.Radar
import com.dorvalio.viewmodel.MapViewModel

internal class DashboardScreenRadarAheadDetails(
    private val viewModel: MapViewModel,
    private val nearestSpeedRadar: Radar
) : Function0<Unit> {
    override operator fun invoke() {
        viewModel.selectRadar(nearestSpeedRadar)
    }
}
