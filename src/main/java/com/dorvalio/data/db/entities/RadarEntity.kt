package com.dorvalio.data.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.dorvalio.data.model.GeoLocation
import com.dorvalio.data.model.Radar
import com.dorvalio.data.model.RadarType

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

/** Convert a [RadarEntity] from the local Room cache into a [Radar]. */
fun RadarEntity.toRadar(): Radar = Radar(
    id             = id,
    type           = try { RadarType.valueOf(type) } catch (e: Exception) { RadarType.FIXED },
    location       = GeoLocation(coordinates = listOf(longitude, latitude)),
    speedLimit     = speedLimit,
    direction      = direction,
    description    = description,
    confirmations  = confirmations,
    reports        = reports,
    isActive       = isActive,
    isVerified     = isVerified,
    expiresAt      = expiresAt,
    createdAt      = createdAt,
)

/** Convert a [Radar] into a [RadarEntity] for Room storage. */
fun Radar.toEntity(): RadarEntity = RadarEntity(
    id            = id,
    type          = type.name,
    latitude      = latitude,
    longitude     = longitude,
    speedLimit    = speedLimit,
    direction     = direction,
    description   = description,
    confirmations = confirmations,
    reports       = reports,
    isActive      = isActive,
    isVerified    = isVerified ?: false,
    expiresAt     = expiresAt,
    createdAt     = createdAt,
)
