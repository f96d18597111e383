/*
 * Flips the shared comments visibility flag, so each call alternates between shown and hidden.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState

internal class ToggleCommentsAction(
    private val showComments: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showComments.value = !showComments.value
    }
}
