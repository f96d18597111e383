/*
 * Keeps only the digits of input up to three characters long and ignores longer input, so "8a0"
 * stores "80".
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState

internal class SpeedLimitInputFilter(
    private val speedLimit: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        if (value.length <= 3) speedLimit.value = value.filter { it.isDigit() }
    }
}
