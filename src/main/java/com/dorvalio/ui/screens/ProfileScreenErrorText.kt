/*
 * Shows the given text in the error color of the current Material theme.
 */
package com.dorvalio.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun ProfileScreenErrorText(text: String) {
    Text(
        text,
        color = MaterialTheme.colorScheme.error
    )
}
