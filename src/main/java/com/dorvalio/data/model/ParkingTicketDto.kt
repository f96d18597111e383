/*
 * Describes one ticket option with its price and SMS details; maxHours stays null unless given.
 */
package com.dorvalio.data.model

data class ParkingTicketDto(
    val label: String,
    val price: Double,
    val smsNumber: String = "",
    val smsTemplate: String = "{PLATE}",
    val minMinutes: Int = 60,
    val maxHours: Int? = null,
    val isDaily: Boolean = false
)
