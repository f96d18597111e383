/*
 * Renders a small label for one report, inserting its patrolsAdded count into a fixed template and
 * drawing it in a fixed color with the theme's small label style and padding.
 */
package com.dorvalio.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.dorvalio.data.model.FleetReport

internal class FleetReportPatrolsText(
    private val report: FleetReport
) {
    @Composable
    fun invoke() {
        // The count goes into the text unchanged, so zero appears as 0 rather than hiding the
        // label.
        Text(
            text = "\ud83d\ude94 ${report.patrolsAdded} patrola",
            color = Color(0xFF1565C0),
            style = MaterialTheme.typography.labelSmall,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
        )
    }
}
