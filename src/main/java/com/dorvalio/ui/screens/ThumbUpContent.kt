/*
 * Fills a row with a 16 dp thumbs-up icon, a 6 dp gap and the text "Da, tu je!", in that order.
 */
package com.dorvalio.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * As a RowScope extension it can only be called inside a row scope, such as a Material button's
 * content slot.
 */
@Composable
fun RowScope.ThumbUpContent() {
    Icon(Icons.Default.ThumbUp, contentDescription = null, modifier = Modifier.size(16.dp))
    Spacer(Modifier.width(6.dp))
    Text("Da, tu je!")
}
