/*
 * User record with an admin flag and radar and patrol counts; the subscription is nullable and
 * defaults to null when not supplied.
 */
package com.dorvalio.data.model

data class UserInfo(
    val id:           String,
    val username:     String,
    val phone:        String,
    val isAdmin:      Boolean,
    val radarsAdded:  Int,
    val patrolsAdded: Int,
    val subscription: SubscriptionResponse? = null,
)
