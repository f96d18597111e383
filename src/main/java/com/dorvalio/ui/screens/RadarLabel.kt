/*
 * Shows the one-line caption Radari at 10 sp, clipping any overflow instead of wrapping or adding
 * an ellipsis.
 */
package com.dorvalio.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

@Composable
fun RadarLabel() = Text("Radari", fontSize = 10.sp, overflow = TextOverflow.Clip, maxLines = 1)
