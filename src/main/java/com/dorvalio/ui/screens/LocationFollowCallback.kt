/*
 * Moves the map camera to each new device location while following is on, and rotates the map to
 * the heading when one is known. The move is wrapped in a shared programmatic-move flag that is
 * set before the animation and cleared 700 ms later on the given scope. The map is reached through
 * a state reference, so fixes that arrive before the map exists change nothing but the flag.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView

class LocationFollowCallback(
    private val isFollowingState: MutableState<Boolean>,
    private val programmaticMoveState: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val mapViewRefState: MutableState<MapView?>,
) : LocationCallback() {
    override fun onLocationResult(result: LocationResult) {
        // Results without a last location are ignored entirely, and the flag is left as it was.
        val location = result.lastLocation ?: return
        if (isFollowingState.value) {
            val geo = GeoPoint(location.latitude, location.longitude)
            // Set before animating so the flag is already up while the camera pans.
            programmaticMoveState.value = true
            val mapView = mapViewRefState.value
            // Reuses the map's current zoom, so following pans the map without zooming it.
            mapView?.controller?.animateTo(
                geo,
                mapView?.zoomLevelDouble ?: 18.0,
                // Ends within the 700 ms below; osmdroid's default 1000 ms ends in moves taken as user scrolls.
                500L,
            )
            // Negating the bearing turns the map so the direction of travel points up; fixes
            // without a bearing keep the previous orientation.
            if (location.hasBearing()) {
                mapViewRefState.value?.setMapOrientation(-location.bearing)
            }
            // Clear the flag once the camera animation has had time to settle.
            scope.launch {
                delay(700)
                programmaticMoveState.value = false
            }
        }
    }
}
