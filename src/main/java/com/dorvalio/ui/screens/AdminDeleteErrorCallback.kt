/*
 * A (String) -> Unit singleton for admin delete errors, with empty invoke.
 */
package com.dorvalio.ui.screens

/**
 * No-op, so the delete error message is dropped here and not shown.
 */
internal object AdminDeleteErrorCallback : (String) -> Unit {
    override fun invoke(message: String) {
    }
}
