/*
 * Keeps shared Compose state in step with an osmdroid map's movement. A scroll is treated as a
 * user gesture unless the programmatic flag is set. A user scroll stops following, resets the map
 * rotation to 0 and stamps the current time into lastScrollTime. Every scroll and zoom then stores
 * the new map center.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import org.osmdroid.events.MapListener
import org.osmdroid.events.ScrollEvent
import org.osmdroid.events.ZoomEvent
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView

internal class MapScreenMapListener(
    private val programmaticMoveState: MutableState<Boolean>,
    private val isFollowingState: MutableState<Boolean>,
    private val mapView: MapView,
    private val lastScrollTime: MutableLongState,
    private val currentCenter: MutableState<GeoPoint?>
) : MapListener {
    override fun onScroll(event: ScrollEvent): Boolean {
        val isProgrammatic = programmaticMoveState.value
        if (!isProgrammatic) {
            isFollowingState.value = false
            mapView.mapOrientation = 0f
            lastScrollTime.longValue = System.currentTimeMillis()
        }
        // This runs for programmatic moves too, so the stored center tracks every scroll.
        currentCenter.value = mapView.mapCenter as GeoPoint
        return false
    }

    override fun onZoom(event: ZoomEvent): Boolean {
        currentCenter.value = mapView.mapCenter as GeoPoint
        return false
    }
}
