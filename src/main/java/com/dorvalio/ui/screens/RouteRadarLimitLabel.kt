/*
 * Shows a speed limit as bold white 11sp digits with a little padding, setting no background of
 * its own.
 */
package com.dorvalio.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ─── Speed limit label ──────────────────────────────────────────────────────

@Composable
internal fun RouteRadarLimitLabel(limit: Int) {
    // The number is printed as given, with no unit, so 0 or negatives show unchanged.
    Text(
        text = "$limit",
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
        color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.ExtraBold,
    )
}
