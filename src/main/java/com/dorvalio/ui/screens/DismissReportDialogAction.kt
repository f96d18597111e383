/*
 * Clears the shared report dialog flag so the dialog hides on dismissal.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState

internal class DismissReportDialogAction(
    private val showReportDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showReportDialog.value = false
    }
}
