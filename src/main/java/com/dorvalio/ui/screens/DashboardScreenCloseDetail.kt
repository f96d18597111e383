/*
 * Callback that clears the current radar selection by passing null to the view model's
 * selectRadar.
 */
package com.dorvalio.ui.screens

import com.dorvalio.viewmodel.MapViewModel

internal class DashboardScreenCloseDetail(private val viewModel: MapViewModel) : Function0<Unit> {
    override operator fun invoke() {
        viewModel.selectRadar(null)
    }
}
