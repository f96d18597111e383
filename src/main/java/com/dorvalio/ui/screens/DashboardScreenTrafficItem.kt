/*
 * Indexed lazy-list item content that draws one traffic row per radar, measuring its distance from
 * a fixed point and selecting it on click.
 */
package com.dorvalio.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dorvalio.data.model.Radar
import com.dorvalio.util.haversineMeters
import com.dorvalio.viewmodel.MapViewModel

public class DashboardScreenTrafficItem(
    private val items: List<Radar>,
    private val lat: Double,
    private val lng: Double,
    private val viewModel: MapViewModel
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or get throws.
        val radar = items.get(index)
        TrafficEventRow(
            radar = radar,
            distanceMeters = haversineMeters(lat, lng, radar.latitude, radar.longitude),
            onClick = DashboardScreenTrafficRowClick(viewModel, radar),
        )
    }
}
