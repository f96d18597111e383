package com.dorvalio.ui.screens

import com.dorvalio.data.api.RetrofitClient
import com.dorvalio.data.model.Radar
import kotlinx.coroutines.coroutineScope

// Resolves the addresses of the given entries inside a child coroutine scope
private suspend fun fetchAddresses(entries: List<RouteRadarEntry>): Map<String, String> =
    coroutineScope { resolveAddresses(entries) }

// Loads the radars around the route's middle point; any failure yields an empty list
private suspend fun fetchFreshRadars(
    route: List<Pair<Double, Double>>,
    midIdx: Int,
    radiusM: Int
): List<Radar> = try {
    // An empty route or an out-of-range midIdx throws here and is caught, giving an empty list.
    val resp = RetrofitClient.api.getRadars(route[midIdx].first, route[midIdx].second, radiusM)
    // Needs both HTTP success and a true success flag; null data throws and also yields an empty
    // list.
    if (resp.isSuccessful && resp.body()?.success == true) resp.body()!!.data!! else emptyList()
} catch (e: Exception) { emptyList() }
