@file:JvmName("RadarEntityKt")

package com.dorvalio.data.db.entities

import com.dorvalio.data.model.GeoLocation
import com.dorvalio.data.model.Radar
import com.dorvalio.data.model.RadarType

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
