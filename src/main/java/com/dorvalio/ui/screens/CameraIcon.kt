/*
 * Draws the filled Material camera glyph as a decorative icon with no content description.
 */
package com.dorvalio.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
fun CameraIcon() = Icon(Icons.Default.CameraAlt, contentDescription = null)
