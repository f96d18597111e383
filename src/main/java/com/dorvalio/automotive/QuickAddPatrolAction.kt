/*
 * Sends a patrol report at the given location through the repository. On success it toasts and
 * reloads hazards, so the new report can appear. On Error it only toasts the repository's message.
 */
package com.dorvalio.automotive

import android.location.Location

import androidx.car.app.CarToast

import com.dorvalio.data.model.CreatePatrolRequest
import com.dorvalio.data.repository.Result

internal suspend fun MainCarScreen.quickAddPatrolAction(loc: Location) {
    val request = CreatePatrolRequest(
        loc.latitude,
        loc.longitude,
        "Prijavljeno putem Android Auto"
    )
    when (val res = repository.createPatrol(request)) {
        is Result.Success -> {
            CarToast.makeText(carContext, "Patrola prijavljena!", CarToast.LENGTH_SHORT).show()
            loadData()
        }
        is Result.Error -> CarToast.makeText(carContext, res.message, CarToast.LENGTH_SHORT).show()
    }
}
