package com.dorvalio.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Navigation
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletons_MapScreenKt_8 {

  @JvmField
  val `lambda-16`: @Composable RowScope.() -> Unit = {
    Icon(
      imageVector = Icons.Default.Navigation,
      contentDescription = null,
      modifier = Modifier.size(size = 16.dp),
    )
    Spacer(modifier = Modifier.width(width = 4.dp))
    Text(
      text = "Navigiraj",
      style = MaterialTheme.typography.bodySmall,
    )
  }
}
