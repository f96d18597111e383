/*
 * Supplies a zero-argument callback that does nothing, for slots that need one.
 */
package com.dorvalio.ui.screens

/**
 * Empty callback; a shared singleton, so nothing is allocated per use.
 */
internal object ProfileScreenNoOpOpenPaywall : Function0<Unit> {
    override fun invoke() {
    }
}
