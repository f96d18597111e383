/*
 * Casts a vote on the type of one fixed radar through the view model, with no completion
 * callbacks.
 */
package com.dorvalio.ui.screens

import com.dorvalio.data.model.Radar
import com.dorvalio.data.model.RadarType
import com.dorvalio.viewmodel.MapViewModel

internal class VoteTypeHandler(
    private val viewModel: MapViewModel,
    private val radar: Radar,
) : (RadarType) -> Unit {
    override fun invoke(type: RadarType) {
        viewModel.voteType(radar.id, type)
    }
}
