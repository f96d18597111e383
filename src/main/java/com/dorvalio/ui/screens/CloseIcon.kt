/*
 * Draws the Material close glyph as a fixed 15 dp decorative icon in white at 0.4 alpha; it takes
 * no parameters, so callers cannot change its size or tint.
 */
package com.dorvalio.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun CloseIcon() = Icon(
    Icons.Default.Close, contentDescription = null, modifier = Modifier.size(15.dp),
    tint = Color.White.copy(alpha = 0.4f))
