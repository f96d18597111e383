/*
 * Describes a warning kind by label, icon and color; its distance is read and written only through
 * caller-supplied lambdas.
 */
package com.dorvalio.ui.screens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class WarningCategory(
    val label: String,
    val icon: ImageVector,
    val color: Color,
    val getDistance: () -> Int,
    val setDistance: (Int) -> Unit
)
