/*
 * Hides the stats screen by writing false into the shared visibility flag on every invocation.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState

/** Closes the stats screen. */
internal class CloseStats(
    private val showStats: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showStats.value = false
    }
}
