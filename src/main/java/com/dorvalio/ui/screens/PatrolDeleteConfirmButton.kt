/*
 * Composable confirm button for deleting a patrol: it runs the delete callback, then hides the
 * confirmation by clearing the shared flag, and is drawn in the theme's error color.
 */
package com.dorvalio.ui.screens

import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class PatrolDeleteConfirmButton(
    private val showDeleteConfirm: MutableState<Boolean>,
    private val onAdminDelete: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The callback runs before the flag is cleared, so if it throws, the confirmation stays
        // open.
        TextButton(
            onClick = {
                onAdminDelete()
                showDeleteConfirm.value = false
            },
            colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error),
            content = { Text("Obriši") },
        )
    }
}
