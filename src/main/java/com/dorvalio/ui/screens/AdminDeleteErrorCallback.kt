package com.dorvalio.ui.screens

/**
 * No-op, so the delete error message is dropped here and not shown.
 */
internal object DeleteErrorCallback : (String) -> Unit {
    override fun invoke(it: String) {
    }
}
