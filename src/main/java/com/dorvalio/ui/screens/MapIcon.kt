/*
 * Draws the filled Material map glyph as a decorative icon without a content description.
 */
package com.dorvalio.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Map
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
fun MapIcon() = Icon(Icons.Default.Map, contentDescription = null)
