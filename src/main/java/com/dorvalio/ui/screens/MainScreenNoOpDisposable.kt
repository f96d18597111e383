/*
 * A DisposableEffectResult whose dispose step does nothing.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.DisposableEffectResult

internal class MainScreenNoOpDisposable : DisposableEffectResult {
    override fun dispose() = Unit
}
