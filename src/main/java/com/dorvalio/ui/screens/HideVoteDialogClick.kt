/*
 * Click handler that closes the vote dialog by clearing its shared visibility flag.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState

internal class HideVoteDialogClick(
    private val showVoteDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showVoteDialog.value = false
    }
}
