package com.dorvalio.util

import android.location.Location
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Holds the last known fix for the whole process: the phone screens and the service write it, the
 * car screen and the lists read it. It is Compose state, so screens that read it see each new fix.
 */
object LocationTracker {
    var location: Location? by mutableStateOf(null)
        private set

    fun update(loc: Location) {
        location = loc
    }
}
