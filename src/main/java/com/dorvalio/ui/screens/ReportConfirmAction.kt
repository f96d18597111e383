/*
 * Runs the report callback first, then hides the report dialog by clearing its flag, then runs the
 * dismiss callback.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState

internal class ReportConfirmAction(
    private val onReport: () -> Unit,
    private val onDismiss: () -> Unit,
    private val showReportDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        onReport()
        showReportDialog.value = false
        onDismiss()
    }
}
