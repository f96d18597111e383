/*
 * Sends a radar report of the given type at the given location, using the enum name as the type
 * and null for two middle request fields. On success it toasts the type's label and reloads
 * hazards. On Error it toasts the repository's message.
 */
package com.dorvalio.automotive

import android.location.Location

import androidx.car.app.CarToast

import com.dorvalio.data.model.CreateRadarRequest
import com.dorvalio.data.model.RadarType
import com.dorvalio.data.repository.Result
import com.dorvalio.ui.screens.radarTypeLabel

internal suspend fun MainCarScreen.quickAddRadarAction(type: RadarType, loc: Location) {
    val request = CreateRadarRequest(
        type.name,
        loc.latitude,
        loc.longitude,
        null,
        null,
        "Prijavljeno putem Android Auto"
    )
    when (val res = repository.createRadar(request)) {
        is Result.Success -> {
            CarToast.makeText(carContext, "${radarTypeLabel(type)} prijavljen!", CarToast.LENGTH_SHORT).show()
            loadData()
        }
        is Result.Error -> CarToast.makeText(carContext, res.message, CarToast.LENGTH_SHORT).show()
    }
}
