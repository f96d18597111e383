/*
 * Bundles the logout callback with the dialog's visibility state in one Function0 object, so it
 * can go wherever a plain () -> Unit is expected; each call runs its steps in a fixed order.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState
import com.dorvalio.data.prefs.AppPreferences

// Runs after the account was deleted: closes the dialog, drops the stored auth and logs out.
internal class ProfileScreenDeleteSuccess(
    private val onLogout: () -> Unit,
    private val showDeleteDialog: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        showDeleteDialog.value = false
        // Stored auth is already gone by the time onLogout is called.
        AppPreferences.clearAuth()
        onLogout()
    }
}
