package com.dorvalio.ui.screens

import androidx.compose.ui.graphics.Color

// ── Zone data models ──────────────────────────────────────────────────────────

data class ParkingZone(
    val id: String,
    val name: String,
    val color: Color,
    val tickets: List<ParkingTicket>,
    val note: String? = null,
    val confirmed: Boolean = true,
)
