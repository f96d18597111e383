/*
 * Pairs a type, defaulting to "Point", with a coordinate list.
 */
package com.dorvalio.data.model

data class GeoLocation(
    val type: String = "Point",
    val coordinates: List<Double>
)
