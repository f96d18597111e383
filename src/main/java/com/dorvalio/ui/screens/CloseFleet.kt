/*
 * Hides the fleet screen by writing false into the shared visibility flag on every invocation.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState

/** Closes the fleet screen. */
internal class CloseFleet(
    private val showFleetScreen: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showFleetScreen.value = false
    }
}
