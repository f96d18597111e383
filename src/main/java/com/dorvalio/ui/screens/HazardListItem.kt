package com.dorvalio.ui.screens

import com.dorvalio.data.model.Patrol
import com.dorvalio.data.model.Radar

// Data container for the list
internal data class HazardListItem(
    val radar: Radar? = null,
    val patrol: Patrol? = null,
    val distMeters: Double
)
