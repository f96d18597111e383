/*
 * Describes one radar or road event as Gson parses it, mapping JSON "_id" to id; latitude and
 * longitude are read from location's coordinates on each access.
 */
package com.dorvalio.data.model

import com.google.gson.annotations.SerializedName

/**
 * speedLimit and direction are nullable, so a missing value stays null rather than reading as
 * zero.
 */
data class Radar(
    @SerializedName("_id") val id: String,
    val type: RadarType,
    val location: GeoLocation,
    val speedLimit: Int?,
    val direction: Double?,
    val description: String?,
    val confirmations: Int,
    val reports: Int,
    val isActive: Boolean,
    val isVerified: Boolean? = false,
    val typeVotes: Map<String, Int>? = null,
    val expiresAt: String?,
    val createdAt: String
) {
    // Coordinates are stored as [longitude, latitude]
    val latitude: Double get() = location.coordinates[1]
    val longitude: Double get() = location.coordinates[0]
}
