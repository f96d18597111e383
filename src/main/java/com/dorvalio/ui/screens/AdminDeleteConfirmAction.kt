/*
 * Closes the admin delete confirmation by clearing its shared flag, then runs the optional delete
 * callback, which is skipped when null.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState

internal class AdminDeleteConfirmAction(
    private val onAdminDelete: (() -> Unit)?,
    private val showAdminDeleteConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showAdminDeleteConfirm.value = false
        onAdminDelete?.invoke()
    }
}
