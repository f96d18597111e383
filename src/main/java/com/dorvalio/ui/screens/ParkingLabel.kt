/*
 * Shows the one-line caption Parking at 10 sp, clipping rather than wrapping text too wide to fit.
 */
package com.dorvalio.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

@Composable
fun ParkingLabel() = Text("Parking", fontSize = 10.sp, overflow = TextOverflow.Clip, maxLines = 1)
