/*
 * Invoking this object asks the view model to delete the account, passing success and error
 * callbacks built from the shared state holders.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState
import com.dorvalio.viewmodel.MapViewModel

internal class ProfileScreenDeleteAccount(
    private val viewModel: MapViewModel,
    private val deletePass: MutableState<String>,
    private val onLogout: () -> Unit,
    private val showDeleteDialog: MutableState<Boolean>,
    private val deleteError: MutableState<String?>
) : Function0<Unit> {
    override fun invoke() {
        // Reads the password when invoked, not when the object is built.
        viewModel.deleteAccount(
            deletePass.value,
            ProfileScreenDeleteSuccess(onLogout, showDeleteDialog),
            ProfileScreenDeleteError(deleteError)
        )
    }
}
