package com.dorvalio.ui.screens

import androidx.compose.ui.graphics.Color

/**
 * minPoints is not checked here, so rank ordering rests with callers.
 */
data class UserRank(val name: String, val emoji: String, val color: Color, val minPoints: Int)
