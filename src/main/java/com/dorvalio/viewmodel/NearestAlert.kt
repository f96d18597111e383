/*
 * Holds an optional radar type, distance in meters, optional speed limit and description.
 */
package com.dorvalio.viewmodel

import com.dorvalio.data.model.RadarType

data class NearestAlert(
    val radarType: RadarType?,
    val distMeters: Double,
    val speedLimit: Int?,
    val description: String? = null
)
