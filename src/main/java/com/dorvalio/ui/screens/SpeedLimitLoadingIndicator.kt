/*
 * Shows a small 16 dp spinner with a 2 dp stroke while a speed-limit fetch is running, and shows
 * nothing otherwise. Callers set the shared flag to show or hide it.
 */
package com.dorvalio.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun SpeedLimitLoadingIndicator(isFetchingSpeedLimit: MutableState<Boolean>) {
    if (isFetchingSpeedLimit.value) {
        CircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            strokeWidth = 2.dp,
        )
    }
}
