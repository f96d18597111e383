/*
 * Handles map gestures. A single tap clears both the selected radar and the selected patrol. A
 * long press passes the pressed point's latitude and longitude to onAddLocation.
 */
package com.dorvalio.ui.screens

import com.dorvalio.viewmodel.MapViewModel
import org.osmdroid.events.MapEventsReceiver
import org.osmdroid.util.GeoPoint

internal class MapTapEventsReceiver(
    private val viewModel: MapViewModel,
    private val onAddLocation: (Double, Double) -> Unit
) : MapEventsReceiver {
    override fun singleTapConfirmedHelper(p: GeoPoint?): Boolean {
        viewModel.selectRadar(null)
        viewModel.selectPatrol(null)
        return true
    }

    override fun longPressHelper(p: GeoPoint?): Boolean {
        // A null point is ignored, but the press still counts as handled.
        p?.let { onAddLocation(it.latitude, it.longitude) }
        return true
    }
}
