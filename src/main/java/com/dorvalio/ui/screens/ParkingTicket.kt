/*
 * Describes a parking ticket: price, SMS number, message template and duration limits.
 */
package com.dorvalio.ui.screens

data class ParkingTicket(
    val label: String,
    val price: Double,
    val smsNumber: String,
    val smsTemplate: String = "{PLATE}",
    val minMinutes: Int = 60,
    val maxHours: Int? = null,   // null = no cap
    val isDaily: Boolean = false,
)
