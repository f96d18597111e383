/*
 * Sets the shared report dialog flag to true; DismissReportDialogAction and ReportConfirmAction
 * clear it.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowReportDialogAction(
    private val showReportDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showReportDialog.value = true
    }
}
