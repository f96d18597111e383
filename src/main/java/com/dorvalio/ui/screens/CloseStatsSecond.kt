/*
 * Writes false to the stats flag, the same effect as CloseStats, on every invocation.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState

/** Closes the stats screen. */
internal class CloseStatsSecond(
    private val showStats: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showStats.value = false
    }
}
