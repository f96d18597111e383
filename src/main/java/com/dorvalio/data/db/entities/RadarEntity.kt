package com.dorvalio.data.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Persistent local cache row for radar data.
 */
@Entity(tableName = "radars")
data class RadarEntity(
    @PrimaryKey
    val id: String,

    @ColumnInfo(name = "type")
    val type: String,           // stored as String, parsed back to RadarType

    @ColumnInfo(name = "latitude")
    val latitude: Double,

    @ColumnInfo(name = "longitude")
    val longitude: Double,

    @ColumnInfo(name = "speed_limit")
    val speedLimit: Int?,

    @ColumnInfo(name = "direction")
    val direction: Double?,

    @ColumnInfo(name = "description")
    val description: String?,

    @ColumnInfo(name = "confirmations")
    val confirmations: Int,

    @ColumnInfo(name = "reports")
    val reports: Int,

    @ColumnInfo(name = "is_active")
    val isActive: Boolean,

    @ColumnInfo(name = "is_verified")
    val isVerified: Boolean,

    @ColumnInfo(name = "expires_at")
    val expiresAt: String?,

    @ColumnInfo(name = "created_at")
    val createdAt: String,

    @ColumnInfo(name = "cached_at")
    val cachedAt: Long = System.currentTimeMillis(),
)
