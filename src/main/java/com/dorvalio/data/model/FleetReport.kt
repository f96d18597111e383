/*
 * Holds per-user totals, with Gson mapping the JSON key "_id" onto id; every count defaults to
 * zero and lastActiveAt to null.
 */
package com.dorvalio.data.model

import com.google.gson.annotations.SerializedName

data class FleetReport(
    @SerializedName("_id") val id: String,
    val username: String,
    val totalDistanceKm: Double = 0.0,
    val totalDrivingMinutes: Double = 0.0,
    val totalTrips: Int = 0,
    val totalWarnings: Int = 0,
    val maxSpeedKmh: Float = 0f,
    val lastActiveAt: String? = null,
    val radarsAdded: Int = 0,
    val patrolsAdded: Int = 0
)
