/*
 * Callback that writes the given Boolean into the shared verified state.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState

internal class SetVerifiedAction(
    private val isVerified: MutableState<Boolean>
) : Function1<Boolean, Unit> {
    override fun invoke(verified: Boolean) {
        isVerified.value = verified
    }
}
