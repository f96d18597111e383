/*
 * Hides the password change section and empties its three password fields; SaveProfileAction
 * passes an instance to updateProfile as a callback.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState

class ClearPasswordFields(
    val showPassChange: MutableState<Boolean>,
    val currentPass: MutableState<String>,
    val newPass: MutableState<String>,
    val confirmNewPass: MutableState<String>
) :
    Function0<Unit> {
    override fun invoke() {
        showPassChange.value = false
        currentPass.value = ""
        newPass.value = ""
        confirmNewPass.value = ""
    }
}
