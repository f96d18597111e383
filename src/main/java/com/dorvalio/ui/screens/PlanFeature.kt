/*
 * Pairs a vector icon with the text of one feature.
 */
package com.dorvalio.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector

data class PlanFeature(val icon: ImageVector, val text: String)
