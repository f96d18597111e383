/*
 * Distinguishes the two kinds of location: radar sites and patrols.
 */
package com.dorvalio.ui.screens

internal enum class LocationCategory {
    RADAR,
    PATROL,
}
