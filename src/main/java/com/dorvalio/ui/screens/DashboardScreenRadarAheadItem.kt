/*
 * Lazy-list item content that shows the radar ahead with its distance in meters and the current
 * speed, all captured when built.
 */
package com.dorvalio.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dorvalio.data.model.Radar
import com.dorvalio.viewmodel.MapViewModel

internal class DashboardScreenRadarAheadItem(
    private val nearestSpeedRadar: Radar,
    private val dist: Double,
    private val speedKmh: Float,
    private val viewModel: MapViewModel
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // A new details callback is built on each composition, and tapping it selects this radar.
        RadarAheadCard(
            radar = nearestSpeedRadar,
            distanceMeters = dist,
            speedKmh = speedKmh,
            onDetails = DashboardScreenRadarAheadDetails(viewModel, nearestSpeedRadar),
        )
    }
}
