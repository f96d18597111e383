/*
 * Builds the leading item of the reports list. It totals distance, trips and warnings across all
 * held reports and shows each total in one of three chips in a single row. A spaced section label
 * follows the row. The totals are recomputed from the list on every recomposition.
 */
package com.dorvalio.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorvalio.data.model.FleetReport

// Summary row with fleet totals, followed by the per-driver section header.
internal class FleetReportsTabStatsItem(
    private val reports: List<FleetReport>
) {
    @Composable
    fun invoke(lazyItemScope: LazyItemScope) {
        // Summing an empty list yields zero, so with no reports the chips show 0 km, 0 and 0.
        val totalKm = reports.sumOf { it.totalDistanceKm }
        val totalTrips = reports.sumOf { it.totalTrips }
        val totalWarnings = reports.sumOf { it.totalWarnings }
        // Weight 1f on each chip splits the width left after the 10 dp gaps evenly among the
        // three.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // %.0f rounds to whole kilometres using the default locale, for example 12.6 becomes
            // 13.
            FleetStatChip(
                "%.0f km".format(totalKm),
                "Ukupno",
                BusinessColor,
                Modifier.weight(1f)
            )
            FleetStatChip(
                totalTrips.toString(),
                "Vo\u017enji",
                Color(0xFF1976D2),
                Modifier.weight(1f)
            )
            FleetStatChip(
                totalWarnings.toString(),
                "Upoz.",
                Color(0xFFE53935),
                Modifier.weight(1f)
            )
        }
        // The 4 dp spacers on both sides of the label keep it apart from the chips and from the
        // first report item below.
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = "PO VOZA\u010cU",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
            letterSpacing = 1.2.sp
        )
        Spacer(modifier = Modifier.height(4.dp))
    }
}
