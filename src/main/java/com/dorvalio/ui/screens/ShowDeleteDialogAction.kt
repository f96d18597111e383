/*
 * A callback that only sets the shared showDeleteDialog flag to true.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState

class ShowDeleteDialogAction(val showDeleteDialog: MutableState<Boolean>) :
    Function0<Unit> {
    override fun invoke() {
        showDeleteDialog.value = true
    }
}
