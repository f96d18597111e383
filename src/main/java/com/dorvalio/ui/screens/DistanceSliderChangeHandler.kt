/*
 * Stores each slider move in shared state as a whole number, truncating toward zero, so 42.9
 * becomes 42.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableIntState

internal fun DistanceSliderChangeHandler(distance: MutableIntState): (Float) -> Unit = { value ->
    distance.intValue = value.toInt()
}
