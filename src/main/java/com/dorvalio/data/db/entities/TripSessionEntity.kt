package com.dorvalio.data.db.entities

/**
 * endTime may be null, and minSpeedKmh falls back to 0 when not given.
 */
data class TripSessionEntity(
    val id: String,
    val startTime: Long,
    val endTime: Long?,
    val distanceMeters: Double,
    val warningCount: Int,
    val maxSpeedKmh: Float,
    val minSpeedKmh: Float = 0f
)
