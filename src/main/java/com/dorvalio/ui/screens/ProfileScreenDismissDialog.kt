/*
 * Hides the delete dialog by clearing its shared visibility flag.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState

internal class ProfileScreenDismissDialog(
    private val showDeleteDialog: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        showDeleteDialog.value = false
    }
}
