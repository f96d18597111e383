/*
 * Draws the filled Material local-parking glyph as a decorative icon with no content description.
 */
package com.dorvalio.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocalParking
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
fun ParkingIcon() = Icon(Icons.Default.LocalParking, contentDescription = null)
