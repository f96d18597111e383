/*
 * Composable row content for a radar-type button, showing a sign icon, a label, an optional vote
 * count and a marker when the type is the current one.
 */
package com.dorvalio.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dorvalio.data.model.RadarType

/**
 * Not a function type, so callers pass the RowScope explicitly.
 */
internal class RadarOutlinedButtonContent(
    private val type: RadarType,
    private val votes: Int,
    private val isCurrent: Boolean,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        TrafficSignIcon(type = radarTypeToSignType(type), modifier = Modifier.size(20.dp))
        Spacer(Modifier.width(8.dp))
        // Weight 1f makes the label fill the leftover width, pushing the count and marker to the
        // end.
        Text(radarTypeLabel(type), modifier = with(scope) { Modifier.weight(1f) })
        // Zero or negative votes show no count; 3 votes shows "3 ✓".
        if (votes > 0) {
            Text("$votes ✓", style = MaterialTheme.typography.labelSmall)
        }
        if (isCurrent) {
            Text(
                "  trenutni",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
