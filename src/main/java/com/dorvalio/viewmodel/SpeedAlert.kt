/*
 * Pairs the current speed with the limit, both in km/h.
 */
package com.dorvalio.viewmodel

data class SpeedAlert(
        val currentKmh: Int,
        val limitKmh: Int,
)
