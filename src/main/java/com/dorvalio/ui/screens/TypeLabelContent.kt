/*
 * Draws a type label as bold 10sp text in the caller's color, upper-cased and padded 6dp by 2dp.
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

@Composable
internal fun TypeLabelContent(
    typeLabel: String,
    typeColor: Color,
) {
    // uppercase() uses the invariant locale, so "speed camera" always becomes "SPEED CAMERA"; an
    // empty label yields only padding.
    Text(
        text = typeLabel.uppercase(),
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
        color = typeColor,
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold,
    )
}
