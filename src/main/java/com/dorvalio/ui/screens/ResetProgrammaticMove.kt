/*
 * Suspending block that waits 700 ms and then clears the programmatic-move flag, the same delay
 * the location follow callback uses after a camera move.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class ResetProgrammaticMove(
    private val programmaticMoveState: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(700)
        programmaticMoveState.value = false
    }
}
