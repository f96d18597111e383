/*
 * Adds a patrol parsed from an event's data field to the patrol list in the UI state.
 */
package com.dorvalio.viewmodel

import com.dorvalio.data.model.Patrol
import com.google.gson.Gson
import com.google.gson.JsonObject

fun MapViewModel.handlePatrolEvent(json: JsonObject) {
        val patrol = Gson().fromJson(json.get("data"), Patrol::class.java)
        val current = _uiState.value
        // A patrol whose id is already listed is ignored, so repeated events add nothing.
        if (current.patrols.any { it.id == patrol.id }) return
        _uiState.value = current.copy(patrols = current.patrols + patrol)
}
