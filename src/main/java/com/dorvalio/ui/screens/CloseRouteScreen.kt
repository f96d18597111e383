/*
 * Hides the route screen by writing false into its shared visibility flag on every invocation.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState

/** Closes the route screen. */
internal class CloseRouteScreen(
    private val showRouteScreen: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showRouteScreen.value = false
    }
}
