/*
 * Draws the speed limit as bold 11sp text in a fixed color, padded 7dp horizontally and 3dp
 * vertically.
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

/** Speed limit label of the HUD banner. */
@Composable
internal fun SpeedLimitContent(limit: Int) {
    // The number is inserted unchanged, so 50 shows as "50 km/h"; no rounding or range check
    // happens here.
    Text(
        text = "$limit km/h",
        modifier = Modifier.padding(horizontal = 7.dp, vertical = 3.dp),
        color = Color(0xFFEF9A9A),
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold,
    )
}
