package com.dorvalio.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletons_MapScreenKt_5 {

  /**
   * Row content for an edit action. Its 15 dp icon matches the delete row rather than the 16 dp
   * used elsewhere. The null description leaves labelling to the text.
   */
  @JvmField
  val `lambda-13`: @Composable RowScope.() -> Unit = {
    Icon(
      imageVector = Icons.Default.Edit,
      contentDescription = null,
      modifier = Modifier.size(size = 15.dp),
    )
    Spacer(modifier = Modifier.width(width = 4.dp))
    Text(
      text = "Uredi",
      style = MaterialTheme.typography.bodySmall,
    )
  }
}
