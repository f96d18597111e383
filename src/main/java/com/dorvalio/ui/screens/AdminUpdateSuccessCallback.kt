/*
 * Success callback for admin updates; invoking it has no effect.
 */
package com.dorvalio.ui.screens

internal object AdminUpdateSuccessCallback : () -> Unit {
    override fun invoke() {
    }
}
