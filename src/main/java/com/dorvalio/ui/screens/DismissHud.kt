/*
 * Sets the shared dismissed flag to true; repeated calls leave it true.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState

/** Dismisses the HUD banner. */
internal class DismissHud(
    private val hudDismissed: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        hudDismissed.value = true
    }
}
