/*
 * Composable dismiss button for a delete confirmation: clicking it only clears the shared flag,
 * closing the confirmation without running any delete action.
 */
package com.dorvalio.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class DismissDeleteConfirmButton(
    private val showDeleteConfirm: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TextButton(
            onClick = { showDeleteConfirm.value = false },
            content = { Text("Odustani") },
        )
    }
}
