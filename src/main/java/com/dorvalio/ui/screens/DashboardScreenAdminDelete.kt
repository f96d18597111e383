/*
 * Callback that asks the view model to delete the bound radar by its id as an admin action.
 */
package com.dorvalio.ui.screens

import com.dorvalio.data.model.Radar
import com.dorvalio.viewmodel.MapViewModel

internal class DashboardScreenAdminDelete(
    private val viewModel: MapViewModel,
    private val radar: Radar
) : Function0<Unit> {
    override operator fun invoke() {
        // The outcomes go to the fixed success and error singleton objects.
        viewModel.adminDeleteRadar(radar.id, DashboardScreenAdminDeleteSuccess, DashboardScreenAdminDeleteError)
    }
}
