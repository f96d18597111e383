package com.dorvalio.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletons_MapScreenKt_6 {

  /**
   * Mirrors the edit row's 15 dp icon and 4 dp gap, so change both together to keep them matching.
   * With a null description, screen readers read only the text.
   */
  @JvmField
  val `lambda-14`: @Composable RowScope.() -> Unit = {
    Icon(
      imageVector = Icons.Default.Delete,
      contentDescription = null,
      modifier = Modifier.size(size = 15.dp),
    )
    Spacer(modifier = Modifier.width(width = 4.dp))
    Text(
      text = "Briši",
      style = MaterialTheme.typography.bodySmall,
    )
  }
}
