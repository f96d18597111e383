/*
 * Builds an admin radar update request from the form's current state and hands it to onConfirm
 * when invoked.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState
import com.dorvalio.data.model.AdminUpdateRadarRequest
import com.dorvalio.data.model.RadarType

internal class SaveRadarAction(
    private val onConfirm: (AdminUpdateRadarRequest) -> Unit,
    private val selectedType: MutableState<RadarType>,
    private val speedLimit: MutableState<String>,
    private val description: MutableState<String>,
    private val isVerified: MutableState<Boolean>,
    private val isActive: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        onConfirm(
            AdminUpdateRadarRequest(
                type = selectedType.value.name,
                speedLimit = speedLimit.value.toIntOrNull(),
                description = description.value.ifBlank { null },
                isVerified = isVerified.value,
                isActive = isActive.value
            )
        )
    }
}
