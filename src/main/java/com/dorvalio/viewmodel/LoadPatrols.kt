/*
 * Fetches patrols for the given latitude and longitude, returning the repository's Result
 * directly.
 */
package com.dorvalio.viewmodel

import com.dorvalio.data.model.Patrol
import com.dorvalio.data.repository.Result

suspend fun MapViewModel.loadPatrols(
        lat: Double,
        lng: Double
    ): Result<List<Patrol>> = repository.getPatrols(lat, lng)
