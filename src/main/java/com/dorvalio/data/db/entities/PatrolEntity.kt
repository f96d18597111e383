/*
 * Maps patrol rows of the local cache to and from the Patrol model. The entity keeps latitude and
 * longitude as separate columns, while toPatrol rebuilds a GeoLocation whose coordinate list puts
 * longitude first, then latitude. toEntity leaves cachedAt at its default, so each conversion
 * stamps the current time.
 */
package com.dorvalio.data.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.dorvalio.data.model.GeoLocation
import com.dorvalio.data.model.Patrol

/**
 * cached_at is set in app code, not by SQLite, and Patrol does not carry it, so a round trip
 * through toPatrol and toEntity resets it to the current time.
 */
@Entity(tableName = "patrols")
data class PatrolEntity(
    @PrimaryKey
    val id: String,

    @ColumnInfo(name = "latitude")
    val latitude: Double,

    @ColumnInfo(name = "longitude")
    val longitude: Double,

    @ColumnInfo(name = "description")
    val description: String?,

    @ColumnInfo(name = "confirmations")
    val confirmations: Int,

    @ColumnInfo(name = "reports")
    val reports: Int,

    @ColumnInfo(name = "is_active")
    val isActive: Boolean,

    @ColumnInfo(name = "expires_at")
    val expiresAt: String?,

    @ColumnInfo(name = "created_at")
    val createdAt: String,

    @ColumnInfo(name = "cached_at")
    val cachedAt: Long = System.currentTimeMillis(),
)

/** Convert a [PatrolEntity] from the local Room cache into a [Patrol]. */
fun PatrolEntity.toPatrol(): Patrol = Patrol(
    id            = id,
    location      = GeoLocation(coordinates = listOf(longitude, latitude)),
    description   = description,
    confirmations = confirmations,
    reports       = reports,
    isActive      = isActive,
    expiresAt     = expiresAt,
    createdAt     = createdAt,
)

/** Convert a [Patrol] into a [PatrolEntity] for Room storage. */
fun Patrol.toEntity(): PatrolEntity = PatrolEntity(
    id            = id,
    latitude      = latitude,
    longitude     = longitude,
    description   = description,
    confirmations = confirmations,
    reports       = reports,
    isActive      = isActive,
    expiresAt     = expiresAt,
    createdAt     = createdAt,
)
