/*
 * A shared singleton callback that does nothing when invoked.
 */
package com.dorvalio.ui.screens

internal object MainScreenNoOpAction : () -> Unit {
    override fun invoke() = Unit
}
