/*
 * Callback that confirms the bound radar through the view model, identifying it only by its id.
 */
package com.dorvalio.ui.screens

import com.dorvalio.data.model.Radar
import com.dorvalio.viewmodel.MapViewModel

internal class DashboardScreenConfirmRadar(
    private val viewModel: MapViewModel,
    private val radar: Radar
) : Function0<Unit> {
    override operator fun invoke() {
        viewModel.confirmRadar(radar.id)
    }
}
