/*
 * Effect disposal that stops location updates for the given follow callback, so it no longer moves
 * the map after the effect ends.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import com.google.android.gms.location.FusedLocationProviderClient

internal class LocationUpdatesDisposable(
    private val client: FusedLocationProviderClient,
    private val callback: LocationFollowCallback,
) : DisposableEffectResult {
    override fun dispose() {
        client.removeLocationUpdates(callback)
    }
}
