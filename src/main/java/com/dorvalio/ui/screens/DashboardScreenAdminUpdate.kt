/*
 * Callback that forwards an admin update request for the bound radar to the view model, keyed by
 * the radar's id.
 */
package com.dorvalio.ui.screens

import com.dorvalio.data.model.AdminUpdateRadarRequest
import com.dorvalio.data.model.Radar
import com.dorvalio.viewmodel.MapViewModel

internal class DashboardScreenAdminUpdate(
    private val viewModel: MapViewModel,
    private val radar: Radar
) : Function1<AdminUpdateRadarRequest, Unit> {
    override operator fun invoke(req: AdminUpdateRadarRequest) {
        // The outcomes go to the fixed success and error singleton objects.
        viewModel.adminUpdateRadar(radar.id, req, DashboardScreenAdminUpdateSuccess, DashboardScreenAdminUpdateError)
    }
}
