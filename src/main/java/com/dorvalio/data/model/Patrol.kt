/*
 * Describes one reported patrol as Gson parses it, mapping JSON "_id" to id; latitude and
 * longitude are read from location's coordinate array on each access.
 */
package com.dorvalio.data.model

import com.google.gson.annotations.SerializedName

data class Patrol(
    @SerializedName("_id") val id: String,
    val location: GeoLocation,
    val description: String?,
    val confirmations: Int,
    val reports: Int,
    val isActive: Boolean,
    val expiresAt: String?,
    val createdAt: String
) {
    // Coordinates are stored as [longitude, latitude]
    val latitude: Double get() = location.coordinates[1]
    val longitude: Double get() = location.coordinates[0]
}
