/*
 * One place result with full name, short name and coordinates.
 */
package com.dorvalio.ui.screens

data class PlaceSuggestion(
    val displayName: String,
    val shortName: String,
    val lat: Double,
    val lon: Double,
)
