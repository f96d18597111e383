package com.dorvalio.ui.screens

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

// Reverse-geocodes all radars concurrently; a missing address becomes an empty string.
internal suspend fun CoroutineScope.routeRadarAddresses(
    entries: List<RouteRadarEntry>,
): Map<String, String> =
    entries
        .map { entry ->
            async {
                // With duplicate radar ids, toMap keeps the later entry's address; reverseGeocode
                // gives null on a failed lookup, so a failure leaves only that address empty.
                entry.radar.id to (reverseGeocode(entry.radar.latitude, entry.radar.longitude) ?: "")
            }
        }
        .awaitAll()
        .toMap()
