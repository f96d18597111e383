/*
 * Builds the warnings tab from MapViewModel's uiState. It finds the nearest enforcement radar, the
 * nearest patrol and every traffic event sorted by distance from the user's position, and lays
 * them out as labelled sections in a LazyColumn, or shows an all-clear card when there is none.
 * Taps and sheet actions go to small callback objects that hold the view model and the selected
 * radar, and a non-null selectedRadar opens the detail sheet over the tab. The card composables
 * below are stateless and take their distance precomputed. QuickAddSpeedDial floats over the
 * list's bottom end and reports at the position known when tapped.
 */
package com.dorvalio.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dorvalio.data.model.Patrol
import com.dorvalio.data.model.Radar
import com.dorvalio.data.model.RadarType
import com.dorvalio.util.formatDistance
import com.dorvalio.util.haversineMeters
import com.dorvalio.viewmodel.MapViewModel

/**
 * Types reported as traffic events rather than enforcement; they get their own section.
 */
private val trafficTypes = setOf(RadarType.TRAFFIC_JAM, RadarType.ACCIDENT, RadarType.ROAD_WORKS)

/**
 * Warnings tab: the nearest radar and patrol, the traffic events by distance, or all clear; the
 * quick-add speed dial reports at the user's position, and a tapped radar opens its detail sheet.
 */
@Composable
fun DashboardScreen(viewModel: MapViewModel) {
    // Collection stops while the lifecycle is below STARTED, so a hidden tab does not recompose on
    // every location update.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Plain remember rather than saveable, so the dial comes back closed after a rotation.
    val fabExpanded = remember { mutableStateOf(false) }
    // skipPartiallyExpanded makes the sheet open fully in one step, with no half-height stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val lat = uiState.userLat
    val lng = uiState.userLng

    // Every type outside trafficTypes counts, with no distance limit, so the card shows the
    // nearest one however far away it is. Unlike the service, stored warning distances play no
    // part here.
    val nearestSpeedRadar = uiState.radars.filter { it.type !in trafficTypes }
        .minByOrNull { haversineMeters(lat, lng, it.latitude, it.longitude) }
    // The nearest patrol, again with no range limit.
    val nearestPatrol = uiState.patrols.minByOrNull { haversineMeters(lat, lng, it.latitude, it.longitude) }
    // Nearest first, so the first traffic row is the closest event.
    val traffic = uiState.radars.filter { it.type in trafficTypes }
        .sortedBy { haversineMeters(lat, lng, it.latitude, it.longitude) }

    val sr = uiState.selectedRadar
    // The sheet exists only while a radar is selected. The same DashboardScreenCloseDetail handles
    // both the sheet's own dismiss and the card's close, so both take one path.
    if (sr != null) {
        ModalBottomSheet(
            onDismissRequest = DashboardScreenCloseDetail(viewModel),
            sheetState = sheetState,
            dragHandle = null
        ) {
            // Admin edit and delete are passed only when isAdmin is true; other users get null for
            // both.
            RadarDetailCard(
                radar = sr,
                comments = uiState.comments,
                isLoadingComments = uiState.isLoadingComments,
                currentSpeedKmh = uiState.currentSpeedKmh,
                isAdmin = uiState.isAdmin,
                onConfirm = DashboardScreenConfirmRadar(viewModel, sr),
                onReport = DashboardScreenReportRadar(viewModel, sr),
                onDismiss = DashboardScreenCloseDetail(viewModel),
                onVoteType = DashboardScreenVoteType(viewModel, sr),
                onAddComment = DashboardScreenAddComment(viewModel, sr),
                onAdminEdit = if (uiState.isAdmin) DashboardScreenAdminUpdate(viewModel, sr) else null,
                onAdminDelete = if (uiState.isAdmin) DashboardScreenAdminDelete(viewModel, sr) else null
            )
        }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        Column(modifier = Modifier.fillMaxSize()) {
            // Read once so the banner's visibility and its text come from the same value in this
            // composition.
            val success = uiState.quickAddSuccess
            AnimatedVisibility(visible = success != null) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp, vertical = 6.dp)
                        .background(Color(0xFF1B5E20), RoundedCornerShape(12.dp))
                        .padding(start = 14.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // During the exit animation success is already null but the row is still
                    // drawn, so the text falls back to an empty string.
                    Text(success ?: "", color = Color.White, modifier = Modifier.weight(1f))
                    TextButton(
                        onClick = DashboardScreenDismissQuickAddSuccess(viewModel),
                        content = DashboardScreenSlots.okButtonContent
                    )
                }
            }
            // The large bottom padding leaves room where the speed dial sits over the list, so the
            // last item can scroll clear of it.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 12.dp, top = 8.dp, end = 12.dp, bottom = 96.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The header shows when either card below will follow it.
                if (nearestSpeedRadar != null || nearestPatrol != null) {
                    item(content = DashboardScreenSlots.radarAheadLabel)
                }
                if (nearestSpeedRadar != null) {
                    // Distance is computed again because minByOrNull returns the radar, not its
                    // distance.
                    val dist = haversineMeters(lat, lng, nearestSpeedRadar.latitude, nearestSpeedRadar.longitude)
                    // Fixed keys keep each card's slot stable even when a different radar becomes
                    // the nearest.
                    item(key = "radar") {
                        DashboardScreenRadarAheadItem(nearestSpeedRadar, dist, uiState.currentSpeedKmh, viewModel)(this)
                    }
                }
                if (nearestPatrol != null) {
                    val dist = haversineMeters(lat, lng, nearestPatrol.latitude, nearestPatrol.longitude)
                    item(key = "patrol") { DashboardScreenPatrolAheadItem(nearestPatrol, dist)(this) }
                }
                if (traffic.isNotEmpty()) {
                    item(content = DashboardScreenSlots.trafficAheadLabel)
                    // Items are keyed by radar id, which must be unique within traffic, since
                    // LazyColumn rejects duplicate keys.
                    items(
                        count = traffic.size,
                        key = DashboardScreenKeyAt({ (it as Radar).id }, traffic),
                        contentType = DashboardScreenContentTypeAt(DashboardScreenNoContentType, traffic)
                    ) { index -> DashboardScreenTrafficItem(traffic, lat, lng, viewModel)(this, index) }
                }
                // Shows only when all three sections are empty.
                if (nearestSpeedRadar == null && nearestPatrol == null && traffic.isEmpty()) {
                    item(content = DashboardScreenSlots.allClearItem)
                }
            }
        }
        // The add lambdas read userLat and userLng through the state delegate when tapped, so a
        // report goes to the latest known position.
        QuickAddSpeedDial(
            expanded = fabExpanded.value,
            onToggle = { fabExpanded.value = !fabExpanded.value },
            onDismiss = DashboardScreenCollapseSpeedDial(fabExpanded),
            onAddRadar = { type -> viewModel.quickAdd(type, uiState.userLat, uiState.userLng) },
            onAddPatrol = { viewModel.quickAddPatrol(uiState.userLat, uiState.userLng) },
            modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp)
        )
    }
}

/**
 * A small bold header with wide letter spacing, placed above each section.
 */
@Composable
fun SectionLabel(text: String) {
    Text(
        text,
        modifier = Modifier.padding(start = 4.dp, top = 8.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelMedium,
        fontWeight = FontWeight.Bold,
        letterSpacing = 1.5.sp
    )
}

/**
 * Fixed content, shown only when the tab has nothing to list.
 */
@Composable
fun AllClearCard() {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF0D3B1E))
    ) {
        Row(
            modifier = Modifier.padding(20.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            Icon(Icons.Default.CheckCircle, null, Modifier.size(40.dp), tint = Color(0xFF69F0AE))
            Column {
                Text("Sve čisto", color = Color.White, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                Text(
                    "Nema radara, patrola ni događaja u blizini",
                    color = Color.White.copy(alpha = 0.7f),
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}

/**
 * The nearest radar: sign, type, limit and distance. Over the limit the user's speed shows in red.
 */
@Composable
fun RadarAheadCard(radar: Radar, distanceMeters: Double, speedKmh: Float, onDetails: () -> Unit = RadarAheadCardNoOpDetails) {
    // The check is strictly above the limit: 50 km/h under a 50 limit is not over, but 51 is. A
    // radar without a limit is never over.
    val isOverLimit = radar.speedLimit != null && speedKmh > radar.speedLimit
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onDetails),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.Transparent),
        border = BorderStroke(1.dp, radarTypeColor(radar.type).copy(alpha = 0.6f))
    ) {
        Row(
            modifier = Modifier
                .background(Brush.verticalGradient(listOf(Color(0xFF5A1010), Color(0xFF200808))))
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // The sign comes from the radar type's mapping, and the border is tinted with the
            // type's colour.
            TrafficSignIcon(radarTypeToSignType(radar.type), Modifier.size(56.dp))
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(radarTypeLabel(radar.type), color = Color.White, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                if (radar.speedLimit != null) {
                    Text("Ograničenje: ${radar.speedLimit} km/h", color = Color(0xFFFF8A80), style = MaterialTheme.typography.bodyMedium)
                }
                // Hidden at 0 km/h, so a stationary user sees no speed line and no red warning.
                if (speedKmh > 0f) {
                    Text(
                        "Vaša brzina: ${speedKmh.toInt()} km/h",
                        color = if (isOverLimit) Color(0xFFFF5252) else Color.White.copy(alpha = 0.7f),
                        style = MaterialTheme.typography.bodySmall,
                        fontWeight = if (isOverLimit) FontWeight.Bold else FontWeight.Normal
                    )
                }
                Text("Detalji ›", color = Color.White.copy(alpha = 0.5f), style = MaterialTheme.typography.labelSmall)
            }
            // The distance sits at the trailing edge in large type, outside the weighted column.
            Text(formatDistance(distanceMeters), color = Color.White, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        }
    }
}

@Composable
fun PatrolAheadCard(patrol: Patrol, distanceMeters: Double) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.Transparent),
        border = BorderStroke(1.dp, Color(0xFF42A5F5).copy(alpha = 0.5f))
    ) {
        Row(
            modifier = Modifier
                .background(Brush.verticalGradient(listOf(Color(0xFF0D2B5E), Color(0xFF051230))))
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            TrafficSignIcon(TrafficSignType.PATROL, Modifier.size(48.dp))
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text("Policijska patrola", color = Color.White, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                // A null or blank description is skipped, so the card holds just the title and the
                // confirmation count.
                if (!patrol.description.isNullOrBlank()) {
                    Text(patrol.description, color = Color.White.copy(alpha = 0.6f), style = MaterialTheme.typography.bodySmall)
                }
                Text("Potvrde: ${patrol.confirmations}", color = Color.White.copy(alpha = 0.5f), style = MaterialTheme.typography.labelSmall)
            }
            Text(formatDistance(distanceMeters), color = Color(0xFF64B5F6), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        }
    }
}

@Composable
fun TrafficEventRow(radar: Radar, distanceMeters: Double, onClick: () -> Unit = TrafficEventRowNoOpClick) {
    // The whole row is the click target; the description is capped at one line so the rows stay
    // the same height.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f), RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        TrafficSignIcon(radarTypeToSignType(radar.type), Modifier.size(36.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(radarTypeLabel(radar.type), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
            if (!radar.description.isNullOrBlank()) {
                Text(radar.description, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall, maxLines = 1)
            }
        }
        // The distance is tinted with the type's colour, matching the card border used for radars.
        Text(formatDistance(distanceMeters), color = radarTypeColor(radar.type), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
    }
}

/**
 * A FAB that opens labelled quick reports above it; each report runs, then the dial closes.
 */
@Composable
fun QuickAddSpeedDial(
    expanded: Boolean,
    onToggle: () -> Unit,
    onDismiss: () -> Unit,
    onAddRadar: (RadarType) -> Unit,
    onAddPatrol: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Only these four radar types and the patrol are offered, and this order is the on-screen
    // order below the patrol entry.
    val radarItems = listOf(RadarType.MOBILE, RadarType.TRAFFIC_JAM, RadarType.ACCIDENT, RadarType.ROAD_WORKS)
    Column(modifier = modifier, horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The options exist only while expanded and slide in and out above the main button.
        AnimatedVisibility(
            visible = expanded,
            enter = fadeIn() + slideInVertically(initialOffsetY = QuickAddSpeedDialEnterOffset),
            exit = fadeOut() + slideOutVertically(targetOffsetY = QuickAddSpeedDialExitOffset)
        ) {
            Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // The patrol entry comes first, so it sits topmost in the column.
                QuickAddSpeedDialItem("Policijska patrola", TrafficSignType.PATROL, QuickAddSpeedDialAction(onAddPatrol, onDismiss))
                radarItems.forEach { type ->
                    QuickAddSpeedDialItem(
                        radarTypeLabel(type),
                        radarTypeToSignType(type),
                        QuickAddSpeedDialAction({ onAddRadar(type) }, onDismiss)
                    )
                }
            }
        }
        // The same button opens and closes the dial, and its icon switches to Close while the dial
        // is open.
        FloatingActionButton(onClick = onToggle) {
            Icon(if (expanded) Icons.Default.Close else Icons.Default.Add, "Brza prijava")
        }
    }
}

/**
 * The label and the small button share one onClick, so tapping either one sends the report and
 * closes the dial.
 */
@Composable
private fun QuickAddSpeedDialItem(label: String, sign: TrafficSignType, onClick: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Surface(shape = RoundedCornerShape(8.dp), color = Color.Black.copy(alpha = 0.75f), onClick = onClick) {
            QuickAddSpeedDialLabel(label)
        }
        Spacer(Modifier.width(10.dp))
        SmallFloatingActionButton(onClick = onClick, containerColor = Color.White) {
            TrafficSignIcon(sign, Modifier.size(28.dp))
        }
    }
}
