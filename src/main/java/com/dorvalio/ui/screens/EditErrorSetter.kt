/*
 * A callback that stores the given message in the shared profile edit error state.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState

class EditErrorSetter(val editError: MutableState<String?>) :
    Function1<String, Unit> {
    override fun invoke(message: String) {
        editError.value = message
    }
}
