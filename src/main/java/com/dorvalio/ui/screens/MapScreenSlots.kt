package com.dorvalio.ui.screens

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.HowToVote
import androidx.compose.material.icons.filled.Navigation
import androidx.compose.material.icons.filled.ThumbDown
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorvalio.R

/**
 * Content slots of the map screen and the radar detail, each held once in this object.
 */
internal object MapScreenSlots {

  /**
   * Row content for a button or chip. The icon has no description because the text beside it
   * already labels it for accessibility.
   */
  @JvmField
  val reportButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
      imageVector = Icons.Default.ThumbDown,
      contentDescription = null,
      modifier = Modifier.size(size = 16.dp),
    )
    Spacer(modifier = Modifier.width(width = 4.dp))
    Text(
      text = "Pogrešno",
    )
  }

  /**
   * Row content for an edit action. Its 15 dp icon matches the delete row rather than the 16 dp
   * used elsewhere. The null description leaves labelling to the text.
   */
  @JvmField
  val editButtonContent: @Composable RowScope.() -> Unit = {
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

  /**
   * Mirrors the edit row's 15 dp icon and 4 dp gap, so change both together to keep them matching.
   * With a null description, screen readers read only the text.
   */
  @JvmField
  val deleteButtonContent: @Composable RowScope.() -> Unit = {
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

  /**
   * The icon is decorative with a null description, so screen readers announce only the text. It
   * must be emitted inside a Row, as the RowScope receiver requires.
   */
  @JvmField
  val voteTypeButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
      imageVector = Icons.Default.HowToVote,
      contentDescription = null,
      modifier = Modifier.size(size = 16.dp),
    )
    Spacer(modifier = Modifier.width(width = 4.dp))
    Text(
      text = "Tip?",
      style = MaterialTheme.typography.bodySmall,
    )
  }

  @JvmField
  val navigateButtonContent: @Composable RowScope.() -> Unit = {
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

  /**
   * Decorative image, so the null description leaves it out of accessibility. Fit keeps the
   * drawable's aspect ratio within the 26 dp square.
   */
  @JvmField
  val quickAddFabIcon: @Composable () -> Unit = {
    Image(
      painter = painterResource(R.drawable.ic_radar_patrol),
      contentDescription = null,
      modifier = Modifier.size(size = 26.dp),
      contentScale = ContentScale.Fit,
    )
  }

  /**
   * This icon stands alone, so its description is the only accessible label. Keep one when
   * changing the icon.
   */
  @JvmField
  val quickAddFabText: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Add,
      contentDescription = "Prijavi",
      modifier = Modifier.size(size = 26.dp),
    )
  }

  /**
   * Receives the target value of an AnimatedContent. The explicit 38 sp line height overrides the
   * one from displaySmall, since explicit parameters win over the style.
   */
  @JvmField
  val roadSpeedLimitContent: @Composable AnimatedContentScope.(Int) -> Unit = { speedLimit ->
    Text(
      // A negative limit (none known) is shown as a dash
      text = if (speedLimit >= 0) speedLimit.toString() else "\u2013",
      color = Color.White,
      fontWeight = FontWeight.ExtraBold,
      lineHeight = 38.sp,
      style = MaterialTheme.typography.displaySmall,
    )
  }

  /**
   * Row content. The icon is decorative because the text beside it names the action. Its 8 dp gap
   * differs from the 4 dp used by similar rows.
   */
  @JvmField
  val detailedAddButtonContent: @Composable RowScope.() -> Unit = {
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
