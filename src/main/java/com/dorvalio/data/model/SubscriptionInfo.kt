/*
 * Holds a user's plan status; both tier checks also require isActive, so an inactive PREMIUM or
 * BUSINESS plan passes neither.
 */
package com.dorvalio.data.model

data class SubscriptionInfo(
    val plan: SubscriptionPlan = SubscriptionPlan.FREE,
    val isActive: Boolean = false,
    val expiresAt: String? = null,
    val companyName: String? = null,
    val maxDevices: Int = 1,
    val source: String = "admin"
) {
    /**
     * BUSINESS passes too, so a premium check admits both paid plans.
     */
    fun isPremiumOrAbove(): Boolean = isActive && (plan == SubscriptionPlan.PREMIUM || plan == SubscriptionPlan.BUSINESS)
    fun isBusiness(): Boolean = isActive && plan == SubscriptionPlan.BUSINESS
}
