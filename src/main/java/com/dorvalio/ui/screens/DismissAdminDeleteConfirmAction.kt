/*
 * Clears the shared admin delete confirmation flag, hiding that confirmation without running any
 * delete callback.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState

internal class DismissAdminDeleteConfirmAction(
    private val showAdminDeleteConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showAdminDeleteConfirm.value = false
    }
}
