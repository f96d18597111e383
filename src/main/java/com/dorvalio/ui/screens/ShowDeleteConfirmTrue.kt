/*
 * Opens the delete confirmation by setting the shared state to true; no deletion happens here.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowDeleteConfirmTrue(
    private val showDeleteConfirmState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirmState.value = true
    }
}
