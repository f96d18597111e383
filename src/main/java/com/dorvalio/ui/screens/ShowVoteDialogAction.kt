/*
 * Sets the shared vote dialog flag to true, requesting the vote dialog.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowVoteDialogAction(
    private val showVoteDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showVoteDialog.value = true
    }
}
