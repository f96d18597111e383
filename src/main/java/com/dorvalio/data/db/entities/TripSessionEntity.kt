/*
 * Describes one row of the Room table trip_sessions, with each Kotlin property mapped to the
 * snake_case column named in its ColumnInfo annotation.
 */
package com.dorvalio.data.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The String id is the primary key, and endTime is the only nullable column. Callers may leave out
 * the last six fields, which then default to zero.
 */
@Entity(tableName = "trip_sessions")
data class TripSessionEntity(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "start_timestamp") val startTime: Long,
    @ColumnInfo(name = "end_timestamp") val endTime: Long?,
    @ColumnInfo(name = "distance_m") val distanceMeters: Double,
    @ColumnInfo(name = "warning_count") val warningCount: Int,
    @ColumnInfo(name = "max_speed_kmh") val maxSpeedKmh: Float,
    @ColumnInfo(name = "min_speed_kmh") val minSpeedKmh: Float = 0f,
    @ColumnInfo(name = "duration_sec") val durationSec: Long = 0,
    @ColumnInfo(name = "speed_cam_count") val speedCamCount: Int = 0,
    @ColumnInfo(name = "section_count") val sectionCount: Int = 0,
    @ColumnInfo(name = "mobile_patrol_count") val mobilePatrolCount: Int = 0,
    @ColumnInfo(name = "fixed_corner_count") val fixedCornerCount: Int = 0
)
