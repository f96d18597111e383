/*
 * Callback that shows the type picker by setting its shared flag to true.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState

internal class OpenTypePickerAction(
    private val showTypePicker: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        showTypePicker.value = true
    }
}
