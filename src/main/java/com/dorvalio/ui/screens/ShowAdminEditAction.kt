/*
 * Sets the shared admin edit flag to true, requesting the admin edit view.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowAdminEditAction(
    private val showAdminEdit: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showAdminEdit.value = true
    }
}
