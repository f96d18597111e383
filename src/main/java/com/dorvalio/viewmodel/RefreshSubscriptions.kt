/*
 * Delegates to SubscriptionRepository.refresh and suspends until that call returns.
 */
package com.dorvalio.viewmodel

import com.dorvalio.data.repository.SubscriptionRepository

suspend fun MapViewModel.refreshSubscriptions() {
    SubscriptionRepository.refresh()
}
