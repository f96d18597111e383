/*
 * Describes a parking city with its coordinates and zones; Gson fills id from the JSON "_id" key.
 */
package com.dorvalio.data.model

import com.google.gson.annotations.SerializedName

data class ParkingCityDto(
    @SerializedName("_id") val id: String,
    val name: String,
    val lat: Double,
    val lng: Double,
    val active: Boolean = true,
    val zones: List<ParkingZoneDto> = emptyList()
)
