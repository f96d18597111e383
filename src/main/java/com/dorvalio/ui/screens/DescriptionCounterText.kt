/*
 * Shows the description's current length out of 200, and updates whenever the shared state
 * changes.
 */
package com.dorvalio.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun DescriptionCounterText(description: MutableState<String>) {
    Text("${description.value.length}/200")
}
