/*
 * Carries a lat/lng coordinate pair together with a description that may be null.
 */
package com.dorvalio.data.model

data class CreatePatrolRequest(
    val lat: Double,
    val lng: Double,
    val description: String?
)
