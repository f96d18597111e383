/*
 * Holds a username with nullable position and lastSeen; isSelf defaults false.
 */
package com.dorvalio.data.model

data class FleetMember(
    val userId: String?,
    val username: String,
    val lat: Double?,
    val lng: Double?,
    val lastSeen: String?,
    val isSelf: Boolean = false
)
