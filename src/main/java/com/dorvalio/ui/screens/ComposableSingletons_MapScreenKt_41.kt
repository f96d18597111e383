package com.dorvalio.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletons_MapScreenKt_41 {

  /**
   * This icon stands alone, so its description is the only accessible label. Keep one when
   * changing the icon.
   */
  @JvmField
  val `lambda-7`: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Add,
      contentDescription = "Prijavi",
      modifier = Modifier.size(size = 26.dp),
    )
  }
}
