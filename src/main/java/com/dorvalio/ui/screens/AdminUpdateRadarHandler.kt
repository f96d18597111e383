/*
 * Sends an admin update request for one fixed radar to the view model, with a no-op success
 * callback and an error handler that stores the message.
 */
package com.dorvalio.ui.screens

import com.dorvalio.data.model.AdminUpdateRadarRequest
import com.dorvalio.data.model.Radar
import com.dorvalio.viewmodel.MapViewModel

internal class AdminUpdateRadarHandler(
    private val viewModel: MapViewModel,
    private val radar: Radar,
) : (AdminUpdateRadarRequest) -> Unit {
    override fun invoke(req: AdminUpdateRadarRequest) {
        viewModel.adminUpdateRadar(radar.id, req, AdminUpdateSuccessCallback, AdminUpdateErrorHandler(viewModel))
    }
}
