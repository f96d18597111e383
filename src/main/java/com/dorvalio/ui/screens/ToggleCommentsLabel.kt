/*
 * Composable label for the comments toggle, used in a RowScope, that reads the same flag
 * ToggleCommentsAction flips.
 */
package com.dorvalio.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ToggleCommentsLabel(
    private val showComments: MutableState<Boolean>,
) {
    @Composable
    operator fun RowScope.invoke() {
        // The label text follows the flag, showing one word while comments are visible and another
        // while they are hidden.
        Text(if (showComments.value) "Sakrij" else "Prikaži")
    }
}
