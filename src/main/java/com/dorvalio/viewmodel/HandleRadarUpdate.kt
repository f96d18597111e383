package com.dorvalio.viewmodel

import com.dorvalio.data.model.Radar
import com.google.gson.Gson
import com.google.gson.JsonObject

fun MapViewModel.handleRadarUpdate(json: JsonObject) {
        val radar = Gson().fromJson(json.get("data"), Radar::class.java)
        val current = _uiState.value
        // Swaps in the new radar by matching id; an unknown id leaves the list unchanged. The
        // selected radar is swapped too, so an open detail shows the update.
        _uiState.value = current.copy(
            radars = current.radars.map { if (it.id == radar.id) radar else it },
            selectedRadar = if (current.selectedRadar?.id == radar.id) radar else current.selectedRadar
        )
}
