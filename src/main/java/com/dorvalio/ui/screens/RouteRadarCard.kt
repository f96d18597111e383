package com.dorvalio.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

/** Text colours of the route result rows, following the theme. */
internal val RouteRadarPrimaryText: Color @Composable get() = MaterialTheme.colorScheme.onSurface
internal val RouteRadarSecondaryText: Color @Composable get() = MaterialTheme.colorScheme.onSurfaceVariant

/**
 * Route summary: length, driving time and the number of radars along the route.
 */
@Composable
internal fun RouteRadarCardContent(
    routeKm: MutableState<Double>,
    routeMinutes: MutableState<Double>,
    routeEntries: MutableState<List<RouteRadarEntry>>,
) {
    Row(modifier = Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.SpaceEvenly) {
        RouteRadarStat("%.1f km".format(routeKm.value), "Dužina")
        RouteRadarStat("${routeMinutes.value.roundToInt()} min", "Vrijeme vožnje")
        RouteRadarStat("${routeEntries.value.size}", "Radara")
    }
}

@Composable
private fun RouteRadarStat(value: String, label: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, color = RouteRadarPrimaryText)
        Text(label, style = MaterialTheme.typography.labelSmall, color = RouteRadarSecondaryText)
    }
}

/**
 * One radar on the route: type, km from the start with ETA, the address when known and the speed
 * limit badge when the radar has one.
 */
@Composable
internal fun RouteRadarCard(entry: RouteRadarEntry, address: String?) {
    val color = radarTypeColor(entry.radar.type)
    Card(
        modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = Color.Transparent),
        border = BorderStroke(0.5.dp, color.copy(alpha = 0.5f)),
    ) {
        Row(modifier = Modifier.padding(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(modifier = Modifier.size(40.dp).background(color.copy(alpha = 0.15f), CircleShape), contentAlignment = Alignment.Center) {
                Icon(Icons.Default.CameraAlt, contentDescription = null, modifier = Modifier.size(20.dp), tint = color)
            }
            Column(modifier = Modifier.weight(1f)) {
                Text(radarTypeLabel(entry.radar.type), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold, color = RouteRadarPrimaryText)
                Text("%.1f km od starta · za ~%d min".format(entry.kmFromStart, entry.minutesFromStart.roundToInt()), style = MaterialTheme.typography.bodySmall, color = color)
                if (!address.isNullOrBlank()) {
                    Text(address, style = MaterialTheme.typography.bodySmall, color = RouteRadarSecondaryText, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
            entry.radar.speedLimit?.let { limit ->
                Box(modifier = Modifier.background(Color(0xFFD32F2F), RoundedCornerShape(6.dp))) { RouteRadarLimitLabel(limit) }
            }
        }
    }
}
