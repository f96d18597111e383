/*
 * Hides the paywall by writing false into the shared visibility flag on every invocation.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState

/** Closes the paywall. */
internal class ClosePaywall(
    private val showPaywall: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showPaywall.value = false
    }
}
