/*
 * Shows the fleet screen by writing true into its shared visibility flag on every invocation.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState

/** Opens the fleet screen. */
internal class OpenFleetScreen(
    private val showFleetScreen: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showFleetScreen.value = true
    }
}
