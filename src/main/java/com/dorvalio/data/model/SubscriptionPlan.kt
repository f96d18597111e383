package com.dorvalio.data.model

enum class SubscriptionPlan {
    FREE, PREMIUM, BUSINESS;
    /**
     * Matching ignores case, so "Premium" and "PREMIUM" both give PREMIUM.
     */
    companion object {
        // Unknown or missing plan names fall back to FREE
        fun from(value: String?): SubscriptionPlan = when (value?.lowercase()) {
            "premium" -> PREMIUM
            "business" -> BUSINESS
            else -> FREE
        }
    }
}
