/*
 * Holds one onboarding page's icon, title and description for display.
 */
package com.dorvalio.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector

internal data class OnboardingPage(
    val icon: ImageVector,
    val title: String,
    val description: String,
)
