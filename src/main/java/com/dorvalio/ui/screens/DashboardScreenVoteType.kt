/*
 * Callback that records a vote for the chosen radar type on the bound radar, sending the radar's
 * id and that type to the view model.
 */
package com.dorvalio.ui.screens

import com.dorvalio.data.model.Radar
import com.dorvalio.data.model.RadarType
import com.dorvalio.viewmodel.MapViewModel

internal class DashboardScreenVoteType(
    private val viewModel: MapViewModel,
    private val radar: Radar
) : Function1<RadarType, Unit> {
    override operator fun invoke(type: RadarType) {
        viewModel.voteType(radar.id, type)
    }
}
