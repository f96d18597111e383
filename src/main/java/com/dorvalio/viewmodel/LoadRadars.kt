/*
 * Fetches radars for the given coordinates, passing back the repository's Result unchanged.
 */
package com.dorvalio.viewmodel

import com.dorvalio.data.model.Radar
import com.dorvalio.data.repository.Result

suspend fun MapViewModel.loadRadars(
        lat: Double,
        lng: Double
    ): Result<List<Radar>> = repository.getRadars(lat, lng)
