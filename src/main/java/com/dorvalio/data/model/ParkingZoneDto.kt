/*
 * Describes one parking zone and its tickets; note may be null, and confirmed defaults to true.
 */
package com.dorvalio.data.model

data class ParkingZoneDto(
    val zoneId: String,
    val name: String,
    val color: String = "#1976D2",
    val confirmed: Boolean = true,
    val note: String? = null,
    val tickets: List<ParkingTicketDto> = emptyList()
)
