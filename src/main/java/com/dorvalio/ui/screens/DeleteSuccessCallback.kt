package com.dorvalio.ui.screens

/**
 * No-op, so a successful admin delete triggers nothing from this callback.
 */
private object DeleteSuccessCallback : () -> Unit {
    override fun invoke() {
    }
}
