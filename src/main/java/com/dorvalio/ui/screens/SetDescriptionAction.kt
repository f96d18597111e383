/*
 * Callback that stores each new description text, unchanged, in shared state.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState

internal class SetDescriptionAction(
    private val description: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(text: String) {
        description.value = text
    }
}
