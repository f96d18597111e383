/*
 * Draws the filled Material person glyph as a decorative icon with no content description.
 */
package com.dorvalio.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
fun PersonIcon() = Icon(Icons.Default.Person, contentDescription = null)
