/*
 * Renders a speed-dial option's caption as white, semibold text in the theme's medium label style.
 */
package com.dorvalio.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun QuickAddSpeedDialLabel(label: String, ) {
    // The 14dp by 7dp padding keeps space around the caption inside whatever container the caller
    // draws.
    Text(
        label,
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 7.dp),
        color = Color.White,
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.labelMedium,
    )
}
