/*
 * Callback that updates the speed limit text only when the new value passes a check.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState

internal class SetSpeedLimitAction(
    private val speedLimit: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        // Accepts up to three digits; empty text passes, so the field can be cleared, while "1200"
        // or "12a" is dropped.
        if (value.all { it.isDigit() } && value.length <= 3) {
            speedLimit.value = value
        }
    }
}
