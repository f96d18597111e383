/*
 * Shows the stats screen by writing true into its shared flag each call.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState

/** Opens the stats screen. */
internal class OpenStats(
    private val showStats: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showStats.value = true
    }
}
