package com.dorvalio.ui.screens

import com.dorvalio.data.model.Radar

/** Radar placed on the route with its ETA in minutes from start. */
data class RouteRadarEntry(val radar: Radar, val kmFromStart: Double, val minutesFromStart: Double)
