/*
 * Describes one user's leaderboard row; Gson fills id from the JSON "_id" key, and the driving
 * statistics default to zero.
 */
package com.dorvalio.data.model

import com.google.gson.annotations.SerializedName

data class LeaderboardEntry(
    @SerializedName("_id") val id: String,
    val username: String,
    val radarsAdded: Int,
    val patrolsAdded: Int,
    val totalDistanceKm: Double = 0.0,
    val totalDrivingMinutes: Double = 0.0,
    val totalTrips: Int = 0,
    val totalWarnings: Int = 0,
    val maxSpeedKmh: Float = 0f
)
