package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState
import kotlin.Unit
import kotlin.jvm.internal.Lambda

class ShowDeleteDialogAction(val showDeleteDialog: MutableState<Boolean>) :
    Lambda<Unit>(0), Function0<Unit> {
    /**
     * Only sets the flag; calling it while already true changes nothing.
     */
    override fun invoke() {
        showDeleteDialog.value = true
    }
}
