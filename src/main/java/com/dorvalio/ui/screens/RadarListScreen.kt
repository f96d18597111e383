/*
 * Builds a list screen of radars and patrols, sorted by distance from the position in
 * LocationTracker. The screen reads everything from MapViewModel.uiState and sends taps, votes,
 * comments and admin edits or deletes back through the view model. Admin failures go to setError;
 * the resulting uiState.error is shown once in a snackbar and then cleared. Tapping a radar row
 * selects it, and the selection opens a bottom sheet with RadarDetailCard. Each row looks up its
 * own street address through rememberGeocodedAddress and formats its distance with distanceLabel.
 */
package com.dorvalio.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.SearchOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dorvalio.data.model.AdminUpdateRadarRequest
import com.dorvalio.data.model.Patrol
import com.dorvalio.data.model.Radar
import com.dorvalio.util.LocationTracker
import com.dorvalio.util.haversineMeters
import com.dorvalio.viewmodel.MapViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun RadarListScreen(
    viewModel: MapViewModel,
    modifier: Modifier = Modifier
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so
    // uiState holds the last value emitted before the screen went to the background.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val location = LocationTracker.location
    val snackbarHostState = remember { SnackbarHostState() }
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // The merged list is rebuilt only when radars, patrols or location change as remember keys.
    // Without a location, every distance is Double.MAX_VALUE, which sorts last and shows as "?".
    // sortedBy is stable, so with no location the order stays as built: all radars first, then all
    // patrols, each in list order. With a location at 300 m from radar A and 120 m from patrol B,
    // B comes first.
    val items = remember(uiState.radars, uiState.patrols, location) {
        val list = mutableListOf<HazardListItem>()
        for (r in uiState.radars) {
            // The rows and distanceLabel treat this value as metres, comparing it against 200, 500
            // and 1000.
            val d = if (location != null) haversineMeters(
                location.latitude, location.longitude, r.latitude, r.longitude
            ) else Double.MAX_VALUE
            // Every item built here carries exactly one of radar or patrol, with the other left
            // null. The row dispatch below relies on that.
            list.add(HazardListItem(r, null, d))
        }
        for (p in uiState.patrols) {
            val d = if (location != null) haversineMeters(
                location.latitude, location.longitude, p.latitude, p.longitude
            ) else Double.MAX_VALUE
            list.add(HazardListItem(null, p, d))
        }
        list.sortedBy { it.distMeters }
    }

    // The sheet exists only while a radar is selected. Dismissing it passes null to selectRadar.
    if (uiState.selectedRadar != null) {
        ModalBottomSheet(
            onDismissRequest = { viewModel.selectRadar(null) },
            sheetState = sheetState,
            dragHandle = null
        ) {
            // uiState is a delegated local, so the outer null check gives no smart cast here. The
            // elvis returns a non-null radar for the lambdas to capture, or leaves the sheet body
            // empty.
            val sr = uiState.selectedRadar ?: return@ModalBottomSheet
            // Arguments are positional, so their order must match RadarDetailCard's parameters.
            // Every callback captures sr.id and acts on the radar shown when the sheet was
            // composed. Non-admins get null for both admin callbacks. The delete callback asks the
            // view model to delete and then clears the selection straight away, without waiting
            // for the result.
            RadarDetailCard(
                sr,
                uiState.comments,
                uiState.isLoadingComments,
                uiState.currentSpeedKmh,
                uiState.isAdmin,
                { viewModel.confirmRadar(sr.id) },
                { viewModel.reportRadar(sr.id) },
                { viewModel.selectRadar(null) },
                { type -> viewModel.voteType(sr.id, type) },
                { text, onSuccess, onError -> viewModel.addComment(sr.id, text, onSuccess, onError) },
                if (uiState.isAdmin) { { req: AdminUpdateRadarRequest ->
                    viewModel.adminUpdateRadar(sr.id, req, AdminUpdateSuccessCallback) { msg: String -> viewModel.setError(msg) }
                } } else null,
                if (uiState.isAdmin) { { viewModel.adminDeleteRadar(sr.id, {}) { msg: String -> viewModel.setError(msg) }; viewModel.selectRadar(null) } } else null
            )
        }
    }

    // The effect restarts each time error changes. showSnackbar suspends until the snackbar is
    // dismissed, and only then does clearError run. If a different error arrives first, the
    // running effect is cancelled and starts over with the new message.
    LaunchedEffect(uiState.error) {
        uiState.error?.let { snackbarHostState.showSnackbar(it); viewModel.clearError() }
    }

    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        Text("Hazardi", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                        // The badge counts radars and patrols together, for example 3 radars plus
                        // 2 patrols shows 5.
                        if (items.isNotEmpty()) {
                            Box(
                                modifier = Modifier
                                    .clip(RoundedCornerShape(12.dp))
                                    .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f))
                                    .padding(horizontal = 8.dp, vertical = 2.dp)
                            ) {
                                Text(
                                    "${items.size}",
                                    style = MaterialTheme.typography.labelSmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant
                                )
                            }
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface
                )
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { padding ->

        if (items.isEmpty()) {
            // This empty state appears only when both lists in uiState are empty. It does not
            // depend on whether a location is known.
            Box(
                modifier = Modifier.fillMaxSize().padding(padding),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Icon(
                        Icons.Default.SearchOff,
                        null,
                        Modifier.size(64.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    Text(
                        "Nema pronađenih radara",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyLarge
                    )
                    Text(
                        "Pomjeri mapu da učitaš podatke za tu oblast",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        } else {
            // The Scaffold insets are applied as content padding rather than a modifier. Items can
            // then scroll under the bars, while the first and last still rest 8 dp clear of them.
            LazyColumn(
                contentPadding = PaddingValues(
                    start = 12.dp,
                    top = padding.calculateTopPadding() + 8.dp,
                    end = 12.dp,
                    bottom = padding.calculateBottomPadding() + 8.dp
                ),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // The key joins the radar id and the patrol id with an underscore, so radar 5
                // becomes "5_" and patrol 5 becomes "_5", and the two never clash. Ids must still
                // be unique within each list, because LazyColumn rejects duplicate keys. Stable
                // keys keep each row's remembered dialog flags and address with its item when the
                // sort order shifts.
                items(items, key = { "${it.radar?.id ?: ""}_${it.patrol?.id ?: ""}" }) { item ->
                    if (item.radar != null) {
                        // Tapping the row selects the radar, which opens the bottom sheet above.
                        // Deleting from the row leaves the selection untouched, since no sheet is
                        // open at that point.
                        RadarListRow(
                            radar = item.radar,
                            distMeters = item.distMeters,
                            isAdmin = uiState.isAdmin,
                            onClick = { viewModel.selectRadar(item.radar) },
                            onAdminEdit = if (uiState.isAdmin) { { req: AdminUpdateRadarRequest ->
                                viewModel.adminUpdateRadar(item.radar.id, req, AdminUpdateSuccessCallback) { msg: String ->
                                    viewModel.setError(msg)
                                }
                            } } else null,
                            onAdminDelete = if (uiState.isAdmin) { {
                                viewModel.adminDeleteRadar(item.radar.id, {}) { msg: String -> viewModel.setError(msg) }
                            } } else null
                        )
                    } else if (item.patrol != null) {
                        // Patrol rows take no click handler, so patrols cannot be selected or
                        // edited from this list.
                        PatrolListRow(
                            patrol = item.patrol,
                            distMeters = item.distMeters
                        )
                    }
                }
            }
        }
    }
}

@Composable
internal fun RadarListRow(
    radar: Radar,
    distMeters: Double,
    isAdmin: Boolean = false,
    onClick: () -> Unit = {},
    onAdminEdit: ((AdminUpdateRadarRequest) -> Unit)? = null,
    onAdminDelete: (() -> Unit)? = null
) {
    // Distance decides the colours. Under 200 m counts as very close and under 500 m as close, so
    // a very close radar is also close. For example, 150 m gives a dark red gradient with a 1 dp
    // border, 350 m gives the muted red style, and Double.MAX_VALUE gives the navy style.
    val typeColor    = radarTypeColor(radar.type)
    val isVeryClose  = distMeters < 200
    val isClose      = distMeters < 500
    // Both dialog flags are remembered per row and start false. With keyed items they follow the
    // radar, not the row's position.
    val showAdminEdit = remember { mutableStateOf(false) }
    val showAdminDeleteConfirm = remember { mutableStateOf(false) }

    // The address is null until the lookup finishes, and stays null if it fails. In that case the
    // location line is simply left out.
    val address = rememberGeocodedAddress(radar.latitude, radar.longitude)

    // Card gradient colors
    val cardColors = if (isVeryClose)
        listOf(Color(0xFF8B0000), Color(0xFF3A0000))
    else if (isClose)
        listOf(Color(0xFF5A1010), Color(0xFF200808))
    else
        listOf(Color(0xFF1B2544), Color(0xFF090D1A))

    val border = when {
        isVeryClose -> BorderStroke(1.dp, Color(0xFFFF5252).copy(alpha = 0.5f))
        isClose     -> BorderStroke(0.5.dp, Color(0xFFFF8A80).copy(alpha = 0.25f))
        else        -> BorderStroke(0.5.dp, Color.White.copy(alpha = 0.09f))
    }

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.Transparent),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        border = border
    ) {
        Column(
            modifier = Modifier.background(Brush.verticalGradient(cardColors))
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Traffic sign icon
                TrafficSignIcon(radarTypeToSignType(radar.type), Modifier.size(46.dp))

                // Info column
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(2.dp)
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        Text(
                            radarTypeLabel(radar.type), color = Color.White,
                            style = MaterialTheme.typography.titleSmall,
                            fontWeight = FontWeight.SemiBold
                        )
                        // Comparing with true hides the check mark for both false and null.
                        if (radar.isVerified == true) {
                            Text("✓", color = Color(0xFF69F0AE), style = MaterialTheme.typography.labelSmall,
                                fontWeight = FontWeight.Bold)
                        }
                    }
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Without a speed limit, only the confirmation count appears in this row.
                        if (radar.speedLimit != null)
                            Text("${radar.speedLimit} km/h",
                                color = if (isClose) Color(0xFFFF8A80) else Color(0xFFEF9A9A),
                                style = MaterialTheme.typography.labelSmall,
                                fontWeight = FontWeight.Medium
                            )
                        Text("Potvrde: ${radar.confirmations}",
                            color = Color.White.copy(alpha = 0.5f), style = MaterialTheme.typography.labelSmall)
                    }
                    if (address != null) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(3.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(Icons.Default.LocationOn, null, Modifier.size(10.dp),
                                tint = Color.White.copy(alpha = 0.45f))
                            Text(address, color = Color.White.copy(alpha = 0.45f),
                                style = MaterialTheme.typography.labelSmall,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1)
                        }
                    }
                }

                // Distance column
                Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.Top) {
                    // The distance colour reuses the same thresholds as the card: bright red under
                    // 200 m, light red under 500 m, white otherwise.
                    Text(
                        distanceLabel(distMeters),
                        color = when {
                            isVeryClose -> Color(0xFFFF5252)
                            isClose -> Color(0xFFFF8A80)
                            else -> Color.White
                        },
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold
                    )
                    // The BLIZU tag appears for anything under 500 m, including very close radars.
                    if (isClose) {
                        Text("BLIZU", color = Color(0xFFFF5252),
                            style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold)
                    }
                }
            }

            // ── Admin edit/delete row ───────────────────────
            if (isAdmin) {
                // The admin row depends only on isAdmin, not on whether the edit or delete
                // callbacks were supplied.
                Divider(color = Color.White.copy(alpha = 0.08f))
                Row(
                    modifier = Modifier.fillMaxWidth()
                        .padding(horizontal = 12.dp, vertical = 6.dp),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Edit
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .background(Color(0xFF1976D2).copy(alpha = 0.1f))
                            .clickable { showAdminEdit.value = true }
                            .padding(horizontal = 10.dp, vertical = 5.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(Icons.Default.Edit, "Uredi", Modifier.size(14.dp),
                            tint = Color(0xFF1976D2).copy(alpha = 0.75f))
                    }
                    Spacer(Modifier.width(6.dp))
                    // Delete
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .background(MaterialTheme.colorScheme.error.copy(alpha = 0.1f))
                            .clickable { showAdminDeleteConfirm.value = true }
                            .padding(horizontal = 10.dp, vertical = 5.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(Icons.Default.Delete, "Briši", Modifier.size(14.dp),
                            tint = MaterialTheme.colorScheme.error.copy(alpha = 0.75f))
                    }
                }
            }
        }
    }

    // Admin edit dialog
    if (showAdminEdit.value && onAdminEdit != null) {
        // The edit dialog opens only when a callback exists. On confirm it passes the request on
        // first and then closes itself.
        AdminEditRadarDialog(
            radar = radar,
            onConfirm = { req -> onAdminEdit(req); showAdminEdit.value = false },
            onDismiss = { showAdminEdit.value = false }
        )
    }

    // Admin delete confirm dialog
    if (showAdminDeleteConfirm.value) {
        // Deletion happens only from the confirm button. With a null onAdminDelete, confirming
        // just closes the dialog.
        AlertDialog(
            onDismissRequest = { showAdminDeleteConfirm.value = false },
            confirmButton = {
                TextButton(
                    onClick = { onAdminDelete?.invoke(); showAdminDeleteConfirm.value = false },
                    colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error)
                ) { Text("Obriši") }
            },
            dismissButton = {
                TextButton(onClick = { showAdminDeleteConfirm.value = false }) { Text("Odustani") }
            },
            title = { Text("Obriši radar?") },
            text = { Text("Ova radnja se ne može poništiti.") }
        )
    }
}

// ── Patrol list row ─────────────────────────────────────────────

@Composable
internal fun PatrolListRow(
    patrol: Patrol,
    distMeters: Double
) {
    // Patrol rows use the same 200 m and 500 m thresholds as radar rows, but in a blue palette.
    val isVeryClose = distMeters < 200
    val isClose = distMeters < 500

    // Same lookup as the radar rows. A patrol at (0.0, 0.0) never gets an address.
    val address = rememberGeocodedAddress(patrol.latitude, patrol.longitude)

    val cardColors = if (isVeryClose)
        listOf(Color(0xFF0D2B5E), Color(0xFF051230))
    else if (isClose)
        listOf(Color(0xFF0A2040), Color(0xFF040C1E))
    else
        listOf(Color(0xFF122040), Color(0xFF060D1C))

    val border = when {
        isVeryClose -> BorderStroke(1.dp, Color(0xFF42A5F5).copy(alpha = 0.5f))
        isClose     -> BorderStroke(0.5.dp, Color(0xFF1565C0).copy(alpha = 0.5f))
        else        -> BorderStroke(0.5.dp, Color(0xFF1565C0).copy(alpha = 0.3f))
    }

    // Without a clickable modifier, the whole card is inert.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.Transparent),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        border = border
    ) {
        Row(
            modifier = Modifier
                .background(Brush.verticalGradient(cardColors))
                .padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Police patrol icon
            TrafficSignIcon(TrafficSignType.PATROL, Modifier.size(46.dp))

            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp)
            ) {
                Text(
                    "Policijska patrola", color = Color.White,
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold
                )
                // isNullOrBlank lets the compiler smart-cast description to non-null String inside
                // the branch, so blank text is skipped.
                if (!patrol.description.isNullOrBlank()) {
                    Text(patrol.description, color = Color.White.copy(alpha = 0.55f),
                        style = MaterialTheme.typography.labelSmall)
                }
                Text(
                    "Potvrde: ${patrol.confirmations}",
                    color = Color.White.copy(alpha = 0.5f),
                    style = MaterialTheme.typography.labelSmall
                )
                if (address != null) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(3.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(Icons.Default.LocationOn, null, Modifier.size(10.dp),
                            tint = Color.White.copy(alpha = 0.45f))
                        Text(address, color = Color.White.copy(alpha = 0.45f),
                            style = MaterialTheme.typography.labelSmall,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1)
                    }
                }
            }

            // Distance
            Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.Top) {
                Text(
                    distanceLabel(distMeters),
                    color = when {
                        isVeryClose -> Color(0xFFFF5252)
                        // Very close patrols switch to red text, while close ones keep blue,
                        // matching the BLIZU tag below.
                        isClose -> Color(0xFF64B5F6)
                        else -> Color.White
                    },
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold
                )
                if (isClose) {
                    Text("BLIZU", color = Color(0xFF64B5F6),
                        style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

/**
 * Double.MAX_VALUE is the "no location" value set by RadarListScreen. Below 1000 m, toInt
 * truncates, so 999.9 shows as "999 m". From 1000 m up, the value is shown in kilometres with one
 * decimal, so 2345 becomes "2.3 km" with the default locale's decimal separator.
 */
private fun distanceLabel(m: Double): String = when {
    m == Double.MAX_VALUE -> "?"
    m < 1000              -> "${m.toInt()} m"
    else                  -> "%.1f km".format(m / 1000)
}

/**
 * Composable that reverse-geocodes coordinates and returns the address string,
 * or null until it is known. The result is remembered per (lat,lng) key.
 */
@Composable
fun rememberGeocodedAddress(lat: Double, lng: Double): String? {
    // The context is read during composition so the coroutine below can use it without touching
    // CompositionLocals.
    val context = LocalContext.current
    // Keying the state on the coordinates resets the address to null as soon as they change. The
    // old street is never shown for new coordinates.
    val address = remember(lat, lng) { mutableStateOf<String?>(null) }

    // A change of coordinates cancels the running lookup and starts a new one.
    LaunchedEffect(lat, lng) {
        // Coordinates of exactly (0.0, 0.0) are skipped, so the address stays null.
        if (lat == 0.0 && lng == 0.0) return@LaunchedEffect
        // Any failure leaves the address null, and callers then just omit the address line.
        // reverseGeocodeStreet may also return null.
        try {
            // The lookup runs on the IO dispatcher so it stays off the main thread. withContext
            // then brings the result back to the effect's context before it is written.
            val result = withContext(Dispatchers.IO) {
                reverseGeocodeStreet(context, lat, lng)
            }
            // Cancellation also raises an exception out of withContext, which the catch below
            // swallows. A lookup that was cancelled by new coordinates therefore never writes its
            // result.
            address.value = result
        } catch (_: Exception) {}
    }

    // Reading the state value here makes the caller recompose once the lookup sets it.
    return address.value
}
