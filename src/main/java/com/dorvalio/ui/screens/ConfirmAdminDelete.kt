/*
 * Closes the delete confirmation first, then runs the admin delete action passed in.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState

private class ConfirmAdminDelete(
    private val onAdminDelete: () -> Unit,
    private val showDeleteConfirmState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirmState.value = false
        onAdminDelete()
    }
}
