/*
 * A () -> Unit singleton for admin delete success, with empty invoke.
 */
package com.dorvalio.ui.screens

/**
 * No-op, so a successful admin delete triggers nothing from this callback.
 */
internal object AdminDeleteSuccessCallback : () -> Unit {
    override fun invoke() {
    }
}
