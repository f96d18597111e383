package com.dorvalio.ui.screens

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal object ComposableSingletons_MapScreenKt_42 {

  /**
   * Receives the target value of an AnimatedContent. The explicit 38 sp line height overrides the
   * one from displaySmall, since explicit parameters win over the style.
   */
  @JvmField
  val `lambda-8`: @Composable AnimatedContentScope.(Int) -> Unit = { targetCount ->
    Text(
      // A negative count is shown as a dash
      text = if (targetCount >= 0) targetCount.toString() else "\u2013",
      color = Color.White,
      fontWeight = FontWeight.ExtraBold,
      lineHeight = 38.sp,
      style = MaterialTheme.typography.displaySmall,
    )
  }
}
