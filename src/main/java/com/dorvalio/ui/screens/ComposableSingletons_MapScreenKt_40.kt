package com.dorvalio.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.dorvalio.R

internal object ComposableSingletons_MapScreenKt_40 {

  /**
   * Decorative image, so the null description leaves it out of accessibility. Fit keeps the
   * drawable's aspect ratio within the 26 dp square.
   */
  @JvmField
  val `lambda-6`: @Composable () -> Unit = {
    Image(
      painter = painterResource(R.drawable.ic_radar_patrol),
      contentDescription = null,
      modifier = Modifier.size(size = 26.dp),
      contentScale = ContentScale.Fit,
    )
  }
}
