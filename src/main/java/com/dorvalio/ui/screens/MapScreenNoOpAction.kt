/*
 * Callback that does nothing, for slots that require a click handler.
 */
package com.dorvalio.ui.screens

internal object MapScreenNoOpAction : Function0<Unit> {
    override fun invoke() = Unit
}
