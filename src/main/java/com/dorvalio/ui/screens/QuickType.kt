/*
 * Pairs a radar type with the label shown for it.
 */
package com.dorvalio.ui.screens

import com.dorvalio.data.model.RadarType

data class QuickType(val type: RadarType, val label: String)
