/*
 * Disposal result that unregisters this exact callback instance from the fused location client.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import com.google.android.gms.location.FusedLocationProviderClient

internal class MainScreenRemoveLocationUpdates(
    private val client: FusedLocationProviderClient,
    private val callback: MainScreenLocationCallback
) : DisposableEffectResult {
    override fun dispose() {
        client.removeLocationUpdates(callback)
    }
}
