/*
 * Holds one latitude/longitude point carrying a numeric weight.
 */
package com.dorvalio.data.model

data class HeatPoint(
    val lat: Double,
    val lng: Double,
    val weight: Double
)
