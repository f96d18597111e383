/*
 * Asks the view model to delete one fixed radar as admin, using the shared success and error
 * callback objects.
 */
package com.dorvalio.ui.screens

import com.dorvalio.data.model.Radar
import com.dorvalio.viewmodel.MapViewModel

internal class AdminDeleteHandler(
    private val viewModel: MapViewModel,
    private val radar: Radar,
) : () -> Unit {
    override fun invoke() {
        viewModel.adminDeleteRadar(radar.id, AdminDeleteSuccessCallback, AdminDeleteErrorCallback)
    }
}
