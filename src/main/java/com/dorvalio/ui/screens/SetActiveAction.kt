/*
 * Callback that writes the given Boolean into the shared active state.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState

internal class SetActiveAction(
    private val isActive: MutableState<Boolean>
) : Function1<Boolean, Unit> {
    override fun invoke(active: Boolean) {
        isActive.value = active
    }
}
