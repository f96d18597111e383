/*
 * Shows the one-line caption Mapa at 10 sp; text that does not fit is clipped, not wrapped.
 */
package com.dorvalio.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

@Composable
fun MapLabel() = Text("Mapa", fontSize = 10.sp, overflow = TextOverflow.Clip, maxLines = 1)
