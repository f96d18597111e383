/*
 * Clears the stored auth data, then the subscription data, and only then calls the supplied
 * onLogout callback.
 */
package com.dorvalio.ui.screens

import com.dorvalio.data.prefs.AppPreferences
import com.dorvalio.data.repository.SubscriptionRepository

class LogoutAction(val onLogout: Function0<Unit>) :
    Function0<Unit> {
    override fun invoke() {
        AppPreferences.clearAuth()
        SubscriptionRepository.clear()
        onLogout()
    }

}
