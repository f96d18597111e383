/*
 * Checks the profile edit form and forwards it to MapViewModel.updateProfile. ClearPasswordFields
 * and EditErrorSetter are passed as callbacks built over the same states.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState
import com.dorvalio.viewmodel.MapViewModel

class SaveProfileAction(
    val viewModel: MapViewModel,
    val editError: MutableState<String?>,
    val showPassChange: MutableState<Boolean>,
    val newPass: MutableState<String>,
    val confirmNewPass: MutableState<String>,
    val editUsername: MutableState<String>,
    val editPhone: MutableState<String>,
    val currentPass: MutableState<String>
) :
    Function0<Unit> {
    override fun invoke() {
        // Clears the old error and success message first so a passing save shows none.
        editError.value = null
        viewModel.clearProfileSuccess()
        if (showPassChange.value) {
            if (newPass.value != confirmNewPass.value) {
                editError.value = "Lozinke se ne podudaraju"
                return
            }
            // A blank new password skips the length check and is later sent as null. For example,
            // "abc" fails this check but "" passes, and equality has already been checked above.
            if (newPass.value.isNotBlank() && newPass.value.length < 6) {
                editError.value = "Lozinka mora imati min. 6 znakova"
                return
            }
        }
        // The password values are sent only while the section is shown, and the username and phone
        // are trimmed first.
        viewModel.updateProfile(
            editUsername.value.trim(),
            editPhone.value.trim(),
            if (showPassChange.value) currentPass.value else null,
            if (showPassChange.value && newPass.value
                    .isNotBlank()
            ) newPass.value else null,
            ClearPasswordFields(showPassChange, currentPass, newPass, confirmNewPass),
            EditErrorSetter(editError)
        )
    }

}
