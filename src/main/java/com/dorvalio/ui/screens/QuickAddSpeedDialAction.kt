package com.dorvalio.ui.screens

// Runs the chosen action, then closes the speed dial
internal class QuickAddSpeedDialAction(private val action: () -> Unit, private val onDismiss: () -> Unit) : Function0<Unit> {
    override fun invoke() {
        // Action runs first; if it throws, onDismiss is never reached.
        action()
        onDismiss()
    }
}
