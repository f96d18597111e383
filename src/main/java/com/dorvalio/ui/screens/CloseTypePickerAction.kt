/*
 * Callback that hides the type picker by setting its shared flag to false.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState

internal class CloseTypePickerAction(
    private val showTypePicker: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        showTypePicker.value = false
    }
}
