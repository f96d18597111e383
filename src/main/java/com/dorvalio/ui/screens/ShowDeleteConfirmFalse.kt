/*
 * Dismisses the delete confirmation by setting the shared state to false, without deleting
 * anything.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowDeleteConfirmFalse(
    private val showDeleteConfirmState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirmState.value = false
    }
}
