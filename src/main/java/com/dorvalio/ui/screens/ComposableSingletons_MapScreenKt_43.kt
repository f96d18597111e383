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

internal object ComposableSingletons_MapScreenKt_43 {

  /**
   * Row content. The icon is decorative because the text beside it names the action. Its 8 dp gap
   * differs from the 4 dp used by similar rows.
   */
  @JvmField
  val `lambda-9`: @Composable RowScope.() -> Unit = {
    Icon(
      imageVector = Icons.Default.Edit,
      contentDescription = null,
      modifier = Modifier.size(size = 16.dp),
    )
    Spacer(modifier = Modifier.width(width = 8.dp))
    Text(
      text = "Detaljni unos (ograni\u010denje brzine, opis...)",
      style = MaterialTheme.typography.bodySmall,
    )
  }
}
