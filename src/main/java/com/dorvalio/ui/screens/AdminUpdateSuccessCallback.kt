package com.dorvalio.ui.screens

/**
 * No-op success callback, so a finished admin update triggers nothing here.
 */
private object AdminUpdateSuccessCallback : () -> Unit {
    override fun invoke() {
    }
}
