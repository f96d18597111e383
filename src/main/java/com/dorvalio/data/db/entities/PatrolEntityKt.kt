@file:JvmName("PatrolEntityKt")

package com.dorvalio.data.db.entities

import com.dorvalio.data.model.GeoLocation
import com.dorvalio.data.model.Patrol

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
