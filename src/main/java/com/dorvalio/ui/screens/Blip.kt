/*
 * Holds one angle in degrees and one radius fraction as floats.
 */
package com.dorvalio.ui.screens

/**
 * Two blips are equal when both float fields match.
 */
internal data class Blip(val angleDeg: Float, val radiusFraction: Float)
