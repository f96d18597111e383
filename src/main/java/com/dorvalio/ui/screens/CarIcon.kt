/*
 * Draws the filled Material car glyph with no content description, so accessibility services skip
 * it.
 */
package com.dorvalio.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
fun CarIcon() = Icon(Icons.Default.DirectionsCar, contentDescription = null)
