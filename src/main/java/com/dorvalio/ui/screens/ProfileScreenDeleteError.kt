/*
 * Callback that writes the error text into shared state, replacing any earlier message.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState

internal class ProfileScreenDeleteError(
    private val deleteError: MutableState<String?>
) : Function1<String, Unit> {
    override fun invoke(text: String) {
        deleteError.value = text
    }
}
