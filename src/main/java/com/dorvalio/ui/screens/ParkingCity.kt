/*
 * Groups a city's name and coordinates with its parking zones.
 */
package com.dorvalio.ui.screens

data class ParkingCity(
    val name: String,
    val lat: Double,
    val lng: Double,
    val zones: List<ParkingZone>,
)
