/*
 * Callback for one picker entry: it stores that entry's type as the selection, then closes the
 * picker.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState
import com.dorvalio.data.model.RadarType

internal class SelectRadarTypeAction(
    private val type: RadarType,
    private val selectedType: MutableState<RadarType>,
    private val showTypePicker: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        selectedType.value = type
        showTypePicker.value = false
    }
}
