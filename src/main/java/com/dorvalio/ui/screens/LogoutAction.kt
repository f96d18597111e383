package com.dorvalio.ui.screens

import com.dorvalio.data.prefs.AppPreferences
import com.dorvalio.data.repository.SubscriptionRepository
import kotlin.Unit
import kotlin.jvm.internal.Lambda

class LogoutAction(val onLogout: Function0<Unit>) :
    Lambda<Unit>(0), Function0<Unit> {
    /**
     * Stored auth and subscription data are cleared before the caller's onLogout runs.
     */
    override fun invoke() {
        AppPreferences.clearAuth()
        SubscriptionRepository.clear()
        onLogout()
    }

}
