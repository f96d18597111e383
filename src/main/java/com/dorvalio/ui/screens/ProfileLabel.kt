/*
 * Shows the one-line caption Profil at 10 sp; maxLines 1 with Clip cuts off overflow without an
 * ellipsis.
 */
package com.dorvalio.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

@Composable
fun ProfileLabel() = Text("Profil", fontSize = 10.sp, overflow = TextOverflow.Clip, maxLines = 1)
