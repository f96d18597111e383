/*
 * Appends a radar parsed from an event's data field to the radar list in the UI state.
 */
package com.dorvalio.viewmodel

import com.dorvalio.data.model.Radar
import com.google.gson.Gson
import com.google.gson.JsonObject

fun MapViewModel.handleRadarEvent(json: JsonObject) {
        val radar = Gson().fromJson(json.get("data"), Radar::class.java)
        val current = _uiState.value
        // Duplicate ids return early and leave the state untouched.
        if (current.radars.any { it.id == radar.id }) return
        _uiState.value = current.copy(radars = current.radars + radar)
}
