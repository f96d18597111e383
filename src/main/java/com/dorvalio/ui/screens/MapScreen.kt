/*
 * Shows the map tab: an osmdroid MapView inside an AndroidView, overlaid with Compose HUD,
 * buttons, alerts and sheets driven by the view model's UI state. The map is built once in the
 * factory, which adds a tap overlay, a single remembered FolderOverlay for hazards and a user
 * arrow marker, and publishes the view through mapViewRef. An effect keyed on that ref and the
 * hazard lists clears and refills the folder, while update moves the arrow and applies night
 * tinting on each recomposition. A fused location callback pans the map while isFollowing holds,
 * and programmaticMove marks moves made in code; both flags are shared with the map listener. User
 * actions flow back through view-model calls, and the view model's error and success text is shown
 * in a snackbar.
 */
package com.dorvalio.ui.screens

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Looper
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.LocalPolice
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.icons.filled.Whatshot
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dorvalio.data.model.HeatmapTimeFilter
import com.dorvalio.data.model.Patrol
import com.dorvalio.data.model.RadarType
import com.dorvalio.data.prefs.AppPreferences
import com.dorvalio.ui.AdBanner
import com.dorvalio.util.LocationTracker
import com.dorvalio.util.MarkerIconFactory
import com.dorvalio.util.formatDistance
import com.dorvalio.viewmodel.MapViewModel
import com.dorvalio.viewmodel.NearestAlert
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import java.util.Calendar
import kotlinx.coroutines.launch
import org.osmdroid.tileprovider.tilesource.XYTileSource
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.CustomZoomButtonsController
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.FolderOverlay
import org.osmdroid.views.overlay.MapEventsOverlay
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polygon
import org.osmdroid.views.overlay.TilesOverlay

/**
 * Map tab: the osmdroid map with radars, patrols and faded ghost patrols, the driving HUD, quick
 * add, the detailed add form (long press on the map or "Detaljni unos") and the radar and patrol
 * details. The MapView is the only one in the view tree; its hazard markers carry the radar or
 * patrol id as their id.
 */
@Composable
fun MapScreen(
    viewModel: MapViewModel,
    modifier: Modifier = Modifier,
    hasLocation: Boolean = true,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()
    val uiStateState = viewModel.uiState.collectAsStateWithLifecycle()
    val uiState = uiStateState.value
    // A live fix wins; otherwise the view model's stored position is used for the arrow, quick add
    // and the heatmap fallback.
    val location = LocationTracker.location
    // Before the first fix the view model's last position stands in (0,0 at start).
    val userLat = location?.latitude ?: uiState.userLat
    val userLng = location?.longitude ?: uiState.userLng

    // Null until the factory runs; because the marker effect is keyed on it, hazards are first
    // drawn once the view exists.
    val mapViewRef = remember { mutableStateOf<MapView?>(null) }
    val userMarkerRef = remember { mutableStateOf<Marker?>(null) }
    // One folder lives as long as the screen and is added to the map once; only its children are
    // replaced.
    val hazardOverlay = remember { FolderOverlay() }
    val isFollowing = remember { mutableStateOf(true) }
    // Raised around moves made in code and handed to the map listener along with isFollowing, so
    // such moves can be told apart from a user pan.
    val programmaticMove = remember { mutableStateOf(false) }
    // Both are written through the map listener; currentCenter then serves as the heatmap's query
    // point.
    val lastScrollTime = remember { mutableLongStateOf(0L) }
    val currentCenter = remember { mutableStateOf<GeoPoint?>(null) }
    val hudDismissed = remember { mutableStateOf(false) }
    val showQuickAdd = remember { mutableStateOf(false) }
    // A non-null point opens AddLocationDialog there; map taps and the detailed-add button both
    // set it through onAddLocation.
    val addPoint = remember { mutableStateOf<GeoPoint?>(null) }
    // Remembered so the tap receiver built once in the factory keeps a lambda that still writes
    // this addPoint.
    val onAddLocation: (Double, Double) -> Unit = remember { { lat, lng -> addPoint.value = GeoPoint(lat, lng) } }
    // One entry per radar type in enum order, labelled once, feeding the quick-add grid.
    val quickTypes = remember { RadarType.values().map { QuickType(it, radarTypeLabel(it)) } }
    val snackbarHostState = remember { SnackbarHostState() }
    // Shared by the radar and patrol sheets, opened straight to full height.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // The map follows the fused location while following is on; a user pan turns it off. The
    // updates are asked for again once the location permission arrives.
    DisposableEffect(hasLocation) {
        // Runs even without permission; the request then throws, and the key change when
        // permission arrives re-runs the effect to ask again.
        val client = LocationServices.getFusedLocationProviderClient(context)
        val callback = LocationFollowCallback(isFollowing, programmaticMove, scope, mapViewRef)
        try {
            client.requestLocationUpdates(
                LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 2000L).build(),
                callback,
                Looper.getMainLooper()
            )
        } catch (_: SecurityException) {
        }
        LocationUpdatesDisposable(client, callback)
    }
    // Forwards resume and pause to the MapView, which the AndroidView does not do by itself.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) mapViewRef.value?.onResume()
            if (event == Lifecycle.Event.ON_PAUSE) mapViewRef.value?.onPause()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }

    // Markers and heatmap points are rebuilt only when their lists change, not on every fix.
    LaunchedEffect(mapViewRef.value, uiState.radars, uiState.patrols, uiState.ghostPatrols, uiState.heatmap, uiState.showHeatmap) {
        // Before the factory has set the ref there is nothing to draw on; the ref change re-runs
        // this effect.
        val mapView = mapViewRef.value ?: return@LaunchedEffect
        // Emptied first so hazards gone from the lists disappear from the map.
        hazardOverlay.items.clear()
        if (uiState.showHeatmap) {
            // Weights are scaled against the largest; an empty list or a non-positive maximum
            // falls back to 1.0, so the division below never divides by zero.
            val maxWeight = uiState.heatmap.maxOfOrNull { it.weight }?.takeIf { it > 0 } ?: 1.0
            uiState.heatmap.forEach { p ->
                hazardOverlay.add(Polygon(mapView).apply {
                    points = Polygon.pointsAsCircle(GeoPoint(p.lat, p.lng), 120.0)
                    // Alpha runs from 40 to 180: a point at the maximum weight gets 40+140=180,
                    // one at half gets 110.
                    fillPaint.color = android.graphics.Color.argb((40 + 140 * p.weight / maxWeight).toInt(), 244, 67, 54)
                    outlinePaint.color = android.graphics.Color.TRANSPARENT
                    // Taps go through to the markers and the map.
                    setOnClickListener { _, _, _ -> false }
                })
            }
        }
        // Anchored at bottom centre so the icon's base sits on the coordinate; the click handler
        // returns true, consuming the tap before the tap overlay sees it.
        fun addMarker(id: String, lat: Double, lng: Double, icon: Drawable, alpha: Float, onClick: () -> Unit) {
            hazardOverlay.add(Marker(mapView).apply {
                this.id = id
                position = GeoPoint(lat, lng)
                this.icon = icon
                this.alpha = alpha
                setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
                setOnMarkerClickListener { _, _ -> onClick(); true }
            })
        }
        // Added first so live patrols and radars draw over the faded ghost patrols; ghosts use the
        // patrol icon without a confirmation count.
        uiState.ghostPatrols.forEach { p ->
            addMarker(p.id, p.latitude, p.longitude, MarkerIconFactory.createPatrolIcon(context), 0.35f) { viewModel.selectPatrol(p) }
        }
        uiState.patrols.forEach { p ->
            addMarker(p.id, p.latitude, p.longitude, MarkerIconFactory.createPatrolIcon(context, p.confirmations), 1f) { viewModel.selectPatrol(p) }
        }
        uiState.radars.forEach { r ->
            addMarker(r.id, r.latitude, r.longitude, MarkerIconFactory.createRadarIcon(context, r.type, r.confirmations), 1f) { viewModel.selectRadar(r) }
        }
        // Changes to overlay children do not redraw on their own, so the map is invalidated once
        // after the rebuild.
        mapView.invalidate()
    }

    // A dismissed banner comes back with the next alert.
    LaunchedEffect(uiState.nearestAlert == null) {
        // The key is the boolean, so this runs only when an alert appears or goes away, not when
        // its distance changes.
        if (uiState.nearestAlert == null) hudDismissed.value = false
    }
    // showSnackbar suspends until the message is gone, so the clear call follows it; a new key
    // cancels the effect first and that clear is skipped.
    LaunchedEffect(uiState.quickAddSuccess) {
        uiState.quickAddSuccess?.let { snackbarHostState.showSnackbar(it); viewModel.dismissQuickAddSuccess() }
    }
    LaunchedEffect(uiState.error) {
        uiState.error?.let { snackbarHostState.showSnackbar(it); viewModel.clearError() }
    }

    Column(modifier = modifier.fillMaxSize()) {
        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
            AndroidView(
                modifier = Modifier.fillMaxSize(),
                factory = { ctx ->
                    MapView(ctx).apply {
                        // Tiles from one base URL taken from preferences, zoom 0 to 19, 256-pixel
                        // PNG tiles.
                        setTileSource(XYTileSource("Dorvalio", 0, 19, 256, ".png", arrayOf(AppPreferences.getTileUrl())))
                        setMultiTouchControls(true)
                        // Zoom buttons are hidden; pinch zoom comes from the multitouch controls
                        // set just above.
                        zoomController.setVisibility(CustomZoomButtonsController.Visibility.NEVER)
                        controller.setZoom(16.0)
                        // Without a fix the map opens on Sarajevo. osmdroid applies the centre at the
                        // first layout, as a scroll made in code.
                        programmaticMove.value = true
                        controller.setCenter(location?.let { GeoPoint(it.latitude, it.longitude) } ?: GeoPoint(43.8563, 18.4131))
                        // ResetProgrammaticMove is launched in the composition scope with the flag
                        // raised just above.
                        scope.launch(block = ResetProgrammaticMove(programmaticMove))
                        // The tap receiver sits lowest, so markers get taps first.
                        overlays.add(MapEventsOverlay(MapTapEventsReceiver(viewModel, onAddLocation)))
                        overlays.add(hazardOverlay)
                        // Its click handler returns true, so tapping one's own arrow neither
                        // selects nor opens the add form.
                        val userMarker = Marker(this).apply {
                            icon = BitmapDrawable(ctx.resources, MarkerIconFactory.createNavArrowBitmap(ctx))
                            setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
                            setOnMarkerClickListener { _, _ -> true }
                        }
                        overlays.add(userMarker)
                        // Stored so update can move and rotate it without searching the overlays.
                        userMarkerRef.value = userMarker
                        addMapListener(MapScreenMapListener(programmaticMove, isFollowing, this, lastScrollTime, currentCenter))
                        // Set last, once every overlay is in place, since this write re-runs the
                        // hazard effect.
                        mapViewRef.value = this
                    }
                },
                update = { mapView ->
                    // night_mode_map: 0 day, 1 auto (night from 20 to 6 h), 2 night.
                    val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
                    val night = when (AppPreferences.getNightModeMap()) {
                        2 -> true
                        // E.g. 22 h and 5 h count as night, 6 h and 19 h as day.
                        1 -> hour >= 20 || hour < 6
                        else -> false
                    }
                    mapView.overlayManager.tilesOverlay.setColorFilter(if (night) TilesOverlay.INVERT_COLORS else null)
                    userMarkerRef.value?.apply {
                        // Hidden until a real fix exists, though its position still follows the
                        // fallback coordinates.
                        isEnabled = location != null
                        position = GeoPoint(userLat, userLng)
                        rotation = uiState.userHeading
                    }
                    mapView.invalidate()
                },
                onRelease = { it.onDetach() }
            )

            Column(
                modifier = Modifier.align(Alignment.TopCenter).fillMaxWidth().padding(top = 8.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // The road's limit; unknown shows as a dash.
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(16.dp))
                        .background(Color(0xCC1A1A1A))
                        .padding(horizontal = 16.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Null limits become -1 so the animated target is always an Int; the slot
                    // content renders that value.
                    AnimatedContent(
                        targetState = uiState.roadSpeedLimit ?: -1,
                        transitionSpec = HudTopBarContentTransform(),
                        label = "roadSpeedLimit",
                        content = MapScreenSlots.roadSpeedLimitContent
                    )
                    Spacer(Modifier.width(8.dp))
                    Column {
                        Text("km/h", color = Color.White.copy(alpha = 0.7f), style = MaterialTheme.typography.labelSmall)
                        uiState.roadName?.let {
                            Text(it, color = Color.White, style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        }
                    }
                }
                // Shown while an alert exists and the user has not closed it; the effect above
                // resets the dismissal when alerts clear.
                AnimatedVisibility(
                    visible = uiState.nearestAlert != null && !hudDismissed.value,
                    enter = slideInVertically(initialOffsetY = HudBannerEnterOffset) + fadeIn(),
                    exit = slideOutVertically(targetOffsetY = HudBannerExitOffset) + fadeOut()
                ) {
                    // Gets the state holder and the dismissal flag, not a snapshot, so the banner
                    // content reads the alert itself.
                    HudBannerContent(uiStateState, hudDismissed)
                }
                // Rendered only while the view model reports a speed alert.
                uiState.speedAlert?.let { alert ->
                    Row(
                        modifier = Modifier
                            .clip(RoundedCornerShape(12.dp))
                            .background(Color(0xE6D32F2F))
                            .padding(horizontal = 14.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(Icons.Default.Warning, null, tint = Color.White)
                        Spacer(Modifier.width(8.dp))
                        Text(
                            "${alert.currentKmh} km/h — ograničenje ${alert.limitKmh} km/h",
                            color = Color.White,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
                // The time-filter chips show only with the heatmap on; each chip sends its filter
                // to the view model.
                if (uiState.showHeatmap) {
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        items(HeatmapTimeFilter.values().toList()) { f ->
                            FilterChip(
                                selected = uiState.heatmapTimeFilter == f,
                                onClick = { viewModel.setHeatmapTimeFilter(f) },
                                label = { Text(f.label) }
                            )
                        }
                    }
                }
            }

            Column(
                modifier = Modifier.align(Alignment.CenterEnd).padding(end = 12.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                SmallFloatingActionButton(
                    onClick = {
                        val c = currentCenter.value ?: GeoPoint(userLat, userLng)
                        viewModel.toggleHeatmap(c.latitude, c.longitude)
                    },
                    containerColor = if (uiState.showHeatmap) Color(0xFFEF6C00) else MaterialTheme.colorScheme.surface
                ) { Icon(Icons.Default.Whatshot, "Toplotna mapa") }
                // Shown only when following is off and a fix exists; it turns following back on,
                // marks the pan as programmatic and animates there over 500 ms.
                if (!isFollowing.value && location != null) {
                    SmallFloatingActionButton(
                        onClick = {
                            isFollowing.value = true
                            programmaticMove.value = true
                            mapViewRef.value?.controller?.animateTo(GeoPoint(location.latitude, location.longitude), null, 500L)
                            scope.launch(block = ResetProgrammaticMove(programmaticMove))
                        }
                    ) { Icon(Icons.Default.MyLocation, "Centriraj") }
                }
            }

            Column(
                modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(12.dp),
                horizontalAlignment = Alignment.End,
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                ExtendedFloatingActionButton(
                    onClick = { showQuickAdd.value = true },
                    icon = MapScreenSlots.quickAddFabIcon,
                    text = MapScreenSlots.quickAddFabText,
                    containerColor = Color(0xFFD32F2F),
                    contentColor = Color.White
                )
                // Slides in from the offset object and leaves with a fade only.
                AnimatedVisibility(
                    visible = uiState.proximityAlert != null,
                    enter = slideInVertically(initialOffsetY = MapScreenIdentityOffset) + fadeIn(),
                    exit = fadeOut()
                ) {
                    // During the exit animation the alert is already null, so the content returns
                    // early and the card vanishes instead of fading with it.
                    val passed = uiState.proximityAlert ?: return@AnimatedVisibility
                    Card(modifier = Modifier.fillMaxWidth()) {
                        Column(modifier = Modifier.padding(14.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(
                                    "Jesi li vidio: ${radarTypeLabel(passed.type)}?",
                                    modifier = Modifier.weight(1f),
                                    fontWeight = FontWeight.Bold
                                )
                                IconButton(onClick = { viewModel.dismissProximityAlert() }) { Icon(Icons.Default.Close, "Zatvori") }
                            }
                            Text("Upravo si prošao — potvrdi ili prijavi", style = MaterialTheme.typography.bodySmall)
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                // Each answer is sent, then the prompt is dismissed at once in the
                                // same click.
                                Button(onClick = { viewModel.confirmRadar(passed.id); viewModel.dismissProximityAlert() }) {
                                    Text("✓ Još je tu")
                                }
                                OutlinedButton(onClick = { viewModel.reportRadar(passed.id); viewModel.dismissProximityAlert() }) {
                                    Text("✗ Nije tu")
                                }
                            }
                        }
                    }
                }
                // The snackbar host sits in the bottom column under the buttons, so messages stack
                // above the ad banner.
                SnackbarHost(snackbarHostState)
            }
        }
        // Outside the weighted map box, so the banner takes its own height and the map shrinks to
        // fit.
        AdBanner()
    }

    if (showQuickAdd.value) {
        ModalBottomSheet(onDismissRequest = { showQuickAdd.value = false }) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text("Brza prijava", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                // Composable classes lack the JVM bridge of a function type, so each is invoked directly.
                val itemContent = QuickAddItemContent(quickTypes, QuickAddTypeHandler(viewModel, userLat, userLng, showQuickAdd))
                // Three fixed columns, capped at 360 dp tall, so many types scroll inside the
                // sheet.
                LazyVerticalGrid(columns = GridCells.Fixed(3), modifier = Modifier.heightIn(max = 360.dp)) {
                    items(
                        count = quickTypes.size,
                        key = QuickAddKeyAt({ (it as QuickType).type.name }, quickTypes),
                        span = QuickAddSpanAt({ _, _ -> GridItemSpan(1) }, quickTypes),
                        contentType = QuickAddContentTypeAt(QuickAddNullContentType, quickTypes),
                        itemContent = { itemContent(this, it) }
                    )
                }
                // The patrol is added at the user's position with no form.
                Button(
                    onClick = QuickAddPatrolHandler(viewModel, userLat, userLng, showQuickAdd),
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1565C0))
                ) {
                    Icon(Icons.Default.LocalPolice, null, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(8.dp))
                    Text("Policijska patrola")
                }
                // Opens the detailed form at the user's position instead of a tapped one.
                TextButton(
                    onClick = AddLocationHandler(onAddLocation, userLat, userLng, showQuickAdd),
                    content = MapScreenSlots.detailedAddButtonContent
                )
            }
        }
    }

    // The dialog's cancel clears the point, which removes it from composition.
    addPoint.value?.let { point ->
        AddLocationDialog(viewModel, point) { addPoint.value = null }
    }

    // Null admin handlers go to non-admins, so the card is told there is nothing to edit or
    // delete.
    uiState.selectedRadar?.let { sr ->
        ModalBottomSheet(onDismissRequest = { viewModel.selectRadar(null) }, sheetState = sheetState, dragHandle = null) {
            RadarDetailCard(
                radar = sr,
                comments = uiState.comments,
                isLoadingComments = uiState.isLoadingComments,
                currentSpeedKmh = uiState.currentSpeedKmh,
                isAdmin = uiState.isAdmin,
                onConfirm = { viewModel.confirmRadar(sr.id) },
                onReport = { viewModel.reportRadar(sr.id) },
                onDismiss = { viewModel.selectRadar(null) },
                onVoteType = VoteTypeHandler(viewModel, sr),
                onAddComment = AddCommentHandler(viewModel, sr),
                onAdminEdit = if (uiState.isAdmin) AdminUpdateRadarHandler(viewModel, sr) else null,
                onAdminDelete = if (uiState.isAdmin) AdminDeleteHandler(viewModel, sr) else null
            )
        }
    }

    // Deletion passes an empty success callback; failures go to setError and so reach the
    // snackbar.
    uiState.selectedPatrol?.let { sp ->
        ModalBottomSheet(onDismissRequest = { viewModel.selectPatrol(null) }, sheetState = sheetState) {
            PatrolDetailCard(
                patrol = sp,
                isAdmin = uiState.isAdmin,
                onConfirm = { viewModel.confirmPatrol(sp.id) },
                onAdminDelete = { viewModel.adminDeletePatrol(sp.id, {}) { viewModel.setError(it) } }
            )
        }
    }
}

/**
 * HUD banner for the nearest radar or patrol: type, distance, limit and road name. A null radar
 * type means a patrol.
 */
@Composable
internal fun RadarHudBanner(alert: NearestAlert, roadName: String?, onDismiss: () -> Unit) {
    // A null type takes the patrol label and a fixed blue.
    val typeLabel = alert.radarType?.let { radarTypeLabel(it) } ?: "Patrola"
    val typeColor = alert.radarType?.let { radarTypeColor(it) } ?: Color(0xFF64B5F6)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(Color(0xE61A1A1A))
            .padding(start = 14.dp, top = 8.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                Box(Modifier.clip(RoundedCornerShape(4.dp)).background(typeColor.copy(alpha = 0.2f))) {
                    TypeLabelContent(typeLabel, typeColor)
                }
                // The limit chip appears only when the alert carries a limit.
                alert.speedLimit?.let {
                    Box(Modifier.clip(RoundedCornerShape(4.dp)).background(Color(0x33EF5350))) { SpeedLimitContent(it) }
                }
            }
            Text(
                formatDistance(alert.distMeters),
                color = Color.White,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge
            )
            roadName?.let {
                Text(it, color = Color.White.copy(alpha = 0.7f), style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
        IconButton(onClick = onDismiss) { Icon(Icons.Default.Close, "Zatvori", tint = Color.White) }
    }
}

/** One cell of the quick-add grid: the type's sign and label. */
@Composable
internal fun QuickTypeButton(type: QuickType, onClick: () -> Unit) {
    // The card is tinted with its type colour at 15% alpha; the whole card is the tap target.
    Card(
        onClick = onClick,
        modifier = Modifier.padding(4.dp),
        colors = CardDefaults.cardColors(containerColor = radarTypeColor(type.type).copy(alpha = 0.15f))
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp, horizontal = 4.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            TrafficSignIcon(radarTypeToSignType(type.type), Modifier.size(32.dp))
            Spacer(Modifier.size(4.dp))
            Text(type.label, style = MaterialTheme.typography.labelSmall, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
    }
}

/**
 * The detailed add form for a point: a radar with type, speed limit (the road's OSM limit as a
 * suggestion) and description, or a patrol with a description. It closes only through its buttons,
 * so typed text is not lost by a stray tap.
 */
@Composable
private fun AddLocationDialog(
    viewModel: MapViewModel,
    point: GeoPoint,
    onDismiss: () -> Unit,
) {
    val context = LocalContext.current
    // The form opens as a fixed radar.
    val category = remember { mutableStateOf(LocationCategory.RADAR) }
    val radarType = remember { mutableStateOf(RadarType.FIXED) }
    val radarTypeMenuExpanded = remember { mutableStateOf(false) }
    // Kept as text so the field can be empty; it is parsed only on submit.
    val speedLimit = remember { mutableStateOf("") }
    val osmSuggestion = remember { mutableStateOf<Int?>(null) }
    val isFetchingSpeedLimit = remember { mutableStateOf(false) }
    val description = remember { mutableStateOf("") }
    val street = remember { mutableStateOf<String?>(null) }
    val error = remember { mutableStateOf<String?>(null) }

    // The road at the form's own point, looked up as the HUD's road is; the spinner shows while it runs.
    LaunchedEffect(point) {
        isFetchingSpeedLimit.value = true
        viewModel.roadAt(point.latitude, point.longitude) { road ->
            isFetchingSpeedLimit.value = false
            osmSuggestion.value = road?.first
            // Only an empty field is filled, so a number typed before the lookup returns is kept;
            // e.g. a road limit of 50 fills "50", and a null road leaves "".
            if (speedLimit.value.isEmpty()) speedLimit.value = road?.first?.toString() ?: ""
        }
    }
    LaunchedEffect(point) {
        // Any failure in the lookup gives null, and the header falls back to coordinates.
        street.value = runCatching { reverseGeocodeStreet(context, point.latitude, point.longitude) }.getOrNull()
    }

    AlertDialog(
        onDismissRequest = MapScreenNoOpAction,
        title = { Text("Nova prijava") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Without a street the header shows coordinates to five decimals, e.g. "44.12345,
                // 17.00000".
                Text(
                    street.value ?: "%.5f, %.5f".format(point.latitude, point.longitude),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    LocationCategory.values().forEach { c ->
                        FilterChip(
                            selected = category.value == c,
                            onClick = { category.value = c },
                            label = { Text(if (c == LocationCategory.RADAR) "Radar" else "Patrola") }
                        )
                    }
                }
                // The radar type menu and speed limit field exist only in the radar category; a
                // patrol sends neither.
                if (category.value == LocationCategory.RADAR) {
                    ExposedDropdownMenuBox(
                        expanded = radarTypeMenuExpanded.value,
                        onExpandedChange = { radarTypeMenuExpanded.value = it }
                    ) {
                        RadarTypeDropdownBox(radarType, radarTypeMenuExpanded)
                    }
                    OutlinedTextField(
                        value = speedLimit.value,
                        onValueChange = SpeedLimitInputFilter(speedLimit),
                        label = { Text("Ograničenje brzine (km/h)") },
                        trailingIcon = { SpeedLimitLoadingIndicator(isFetchingSpeedLimit) },
                        supportingText = { OsmSuggestionText(osmSuggestion, isFetchingSpeedLimit) },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
                OutlinedTextField(
                    value = description.value,
                    onValueChange = DescriptionInputFilter(description),
                    label = { Text("Opis (opcionalno)") },
                    supportingText = { DescriptionCounterText(description) },
                    modifier = Modifier.fillMaxWidth()
                )
                error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                val desc = description.value.ifBlank { null }
                val onError: (String) -> Unit = { error.value = it }
                if (category.value == LocationCategory.RADAR) {
                    // Empty or non-numeric limit text becomes a null limit; onDismiss is passed as
                    // the success callback, so the form stays open and shows the message when
                    // adding fails.
                    viewModel.addRadar(radarType.value, point.latitude, point.longitude, speedLimit.value.toIntOrNull(), null, desc, onDismiss, onError)
                } else {
                    viewModel.addPatrol(point.latitude, point.longitude, desc, onDismiss, onError)
                }
            }) { Text("Dodaj") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Odustani") } }
    )
}

/** Patrol detail: confirm, open in maps, and for admins delete after a confirmation. */
@Composable
private fun PatrolDetailCard(
    patrol: Patrol,
    isAdmin: Boolean,
    onConfirm: () -> Unit,
    onAdminDelete: () -> Unit,
) {
    val context = LocalContext.current
    // Keyed by patrol id, so opening another patrol starts with the confirmation closed.
    val showDeleteConfirm = remember(patrol.id) { mutableStateOf(false) }
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp).padding(bottom = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text("Policijska patrola", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        patrol.description?.takeIf { it.isNotBlank() }?.let { Text(it) }
        Text(
            "Potvrde: ${patrol.confirmations}",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = onConfirm) {
                Icon(Icons.Default.ThumbUp, null, modifier = Modifier.size(16.dp))
                Spacer(Modifier.width(4.dp))
                Text("Potvrdi")
            }
            // The navigate button opens this patrol's position in an outside maps app through the
            // context.
            OutlinedButton(onClick = OpenPatrolInMapsClick(patrol, context), content = MapScreenSlots.navigateButtonContent)
            // The delete button shows only for admins and opens a confirmation instead of deleting
            // at once.
            if (isAdmin) {
                OutlinedButton(
                    onClick = ShowDeleteConfirmTrue(showDeleteConfirm),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.error),
                    content = MapScreenSlots.deleteButtonContent
                )
            }
        }
    }
    // Delete runs only from this dialog's confirm button, which gets both the flag and the admin
    // delete action.
    if (showDeleteConfirm.value) {
        AlertDialog(
            onDismissRequest = ShowDeleteConfirmFalse(showDeleteConfirm),
            // Invoked directly: composable classes lack the JVM bridge of a function type.
            confirmButton = { PatrolDeleteConfirmButton(showDeleteConfirm, onAdminDelete)() },
            dismissButton = { DismissDeleteConfirmButton(showDeleteConfirm)() },
            title = { Text("Obrisati patrolu?") },
            text = { Text("Patrola će biti uklonjena za sve korisnike.") }
        )
    }
}
