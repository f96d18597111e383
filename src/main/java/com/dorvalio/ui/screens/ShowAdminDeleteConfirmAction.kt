/*
 * Sets the shared admin delete confirmation flag to true; the dismiss and confirm actions clear
 * it.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowAdminDeleteConfirmAction(
    private val showAdminDeleteConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showAdminDeleteConfirm.value = true
    }
}
