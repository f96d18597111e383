/*
 * Groups four driving statistics for one sync request: two doubles, an integer count and a float
 * speed.
 */
package com.dorvalio.data.model

data class SyncStatsRequest(
    val distanceKm:     Double,
    val drivingMinutes: Double,
    val warnings:       Int,
    val maxSpeedKmh:    Float,
)
