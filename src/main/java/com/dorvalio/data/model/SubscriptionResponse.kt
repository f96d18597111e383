/*
 * Holds a subscription with the plan kept as a raw string, and converts it into the domain
 * SubscriptionInfo model.
 */
package com.dorvalio.data.model

data class SubscriptionResponse(
    val plan: String,
    val isActive: Boolean,
    val expiresAt: String?,
    val companyName: String?,
    val maxDevices: Int,
    val source: String,
) {
    /**
     * Only the plan is converted, through SubscriptionPlan.from; all other fields are copied
     * across unchanged.
     */
    fun toDomain() = SubscriptionInfo(
        plan        = SubscriptionPlan.from(plan),
        isActive    = isActive,
        expiresAt   = expiresAt,
        companyName = companyName,
        maxDevices  = maxDevices,
        source      = source,
    )
}
