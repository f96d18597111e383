/*
 * Shows the paywall by writing true into its shared flag each call.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState

/** Opens the paywall. */
internal class OpenPaywall(
    private val showPaywall: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showPaywall.value = true
    }
}
