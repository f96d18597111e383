/*
 * Holds a new radar's type, coordinates and three optional details.
 */
package com.dorvalio.data.model

data class CreateRadarRequest(
    val type: String,
    val lat: Double,
    val lng: Double,
    val speedLimit: Int?,
    val direction: Double?,
    val description: String?
)
