/*
 * Receives fused location fixes, passes each latest fix to LocationTracker and the view model, and
 * reloads nearby data when needed. The two Ref cells hold the position of the last load and are
 * shared with whoever builds this callback.
 */
package com.dorvalio.ui.screens

import com.dorvalio.util.LocationTracker
import com.dorvalio.util.haversineMeters
import com.dorvalio.viewmodel.MapViewModel
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import kotlin.jvm.internal.Ref

internal class MainScreenLocationCallback(
    private val viewModel: MapViewModel,
    private val lastLoadLat: Ref.DoubleRef,
    private val lastLoadLng: Ref.DoubleRef
) : LocationCallback() {
    override fun onLocationResult(result: LocationResult) {
        result.lastLocation?.let { loc ->
            LocationTracker.update(loc)
            viewModel.updatePositionAndSpeed(loc.latitude, loc.longitude, loc.speed, loc.bearing)
            // Reload nearby data on the first fix or after moving more than 150 m since the last load
            if (lastLoadLat.element.isNaN() || haversineMeters(loc.latitude, loc.longitude, lastLoadLat.element, lastLoadLng.element) > 150.0) {
                lastLoadLat.element = loc.latitude
                lastLoadLng.element = loc.longitude
                viewModel.loadNearbyData(loc.latitude, loc.longitude)
            }
        }
    }
}
