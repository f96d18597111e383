package com.dorvalio.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import com.dorvalio.data.api.RetrofitClient
import com.dorvalio.data.model.Radar
import com.dorvalio.data.prefs.AppPreferences
import com.dorvalio.util.haversineMeters
import com.google.gson.JsonParser
import java.net.URLEncoder
import kotlin.math.cos
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Radari na ruti: polazište i odredište s prijedlozima, ruta s routera i radari uz nju, od starta
 * prema cilju. Samo za Premium; ostali vide zaključanu karticu.
 */
@Composable
fun RouteRadarScreen(onNavigateBack: () -> Unit, onNavigateToPaywall: () -> Unit) {
    Scaffold(topBar = { TopAppBar(title = { Text("Radari na ruti") }, navigationIcon = { RouteRadarBackButton(onNavigateBack) }) }) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp)) {
            PremiumGate(onNavigateToPaywall = onNavigateToPaywall) {
                val fromLoading = remember { mutableStateOf(false) }
                val toFocus = remember { FocusRequester() }
                val fromText = remember { mutableStateOf("") }
                val fromCoord = remember { mutableStateOf<Pair<Double, Double>?>(null) }
                val showFromSuggestions = remember { mutableStateOf(false) }
                val fromSuggestions = remember { mutableStateOf(emptyList<PlaceSuggestion>()) }
                val fromSuggestionsLoading = remember { mutableStateOf(false) }
                val scope = rememberCoroutineScope()
                val toText = remember { mutableStateOf("") }
                val toCoord = remember { mutableStateOf<Pair<Double, Double>?>(null) }
                val showSuggestions = remember { mutableStateOf(false) }
                val toSuggestions = remember { mutableStateOf(emptyList<PlaceSuggestion>()) }
                val isLoading = remember { mutableStateOf(false) }
                val errorMsg = remember { mutableStateOf<String?>(null) }
                val hasResult = remember { mutableStateOf(false) }
                val routeEntries = remember { mutableStateOf(emptyList<RouteRadarEntry>()) }
                val routeKm = remember { mutableStateOf(0.0) }
                val routeMinutes = remember { mutableStateOf(0.0) }
                val radarAddresses = remember { mutableStateOf(emptyMap<String, String>()) }
                val suggestionsLoading = remember { mutableStateOf(false) }
                // Polazište počinje od trenutne lokacije; prijedlozi se traže dok se piše
                LaunchedEffect(Unit) {
                    RouteRadarUseCurrentLocation(scope, { fromCoord.value = it }, { fromSuggestions.value = it }, { showFromSuggestions.value = it }, { fromLoading.value = it }, { fromText.value = it })
                }
                LaunchedEffect(fromText.value) { searchSuggestions(fromText.value, showFromSuggestions, fromSuggestions, fromSuggestionsLoading) }
                LaunchedEffect(toText.value) { searchSuggestions(toText.value, showSuggestions, toSuggestions, suggestionsLoading) }
                val content = remember {
                    RouteRadarLazyListContent(fromLoading, toFocus, fromText, fromCoord, showFromSuggestions, fromSuggestions, fromSuggestionsLoading, scope, toText, toCoord, showSuggestions, toSuggestions, isLoading, errorMsg, hasResult, routeEntries, routeKm, routeMinutes, radarAddresses, suggestionsLoading)
                }
                LazyColumn(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(10.dp), content = content)
            }
        }
    }
}

/**
 * Routes between the two fields and keeps the radars along the route, nearest the start first.
 * A blank field is refused with a message; a field whose suggestion was not picked takes the first
 * search result.
 */
internal fun routeOnClick(
    showSuggestions: MutableState<Boolean>,
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    hasResult: MutableState<Boolean>,
    fromCoord: MutableState<Pair<Double, Double>?>,
    fromText: MutableState<String>,
    toCoord: MutableState<Pair<Double, Double>?>,
    toText: MutableState<String>,
    routeEntries: MutableState<List<RouteRadarEntry>>,
    routeKm: MutableState<Double>,
    routeMinutes: MutableState<Double>,
    radarAddresses: MutableState<Map<String, String>>,
): () -> Unit = {
    showSuggestions.value = false
    if (fromText.value.isBlank() || toText.value.isBlank()) errorMsg.value = "Unesi polazište i odredište"
    else scope.launch {
        isLoading.value = true
        errorMsg.value = null
        hasResult.value = false
        val from = fromCoord.value ?: searchPlaces(fromText.value).firstOrNull()?.let { it.lat to it.lon }
        val to = toCoord.value ?: searchPlaces(toText.value).firstOrNull()?.let { it.lat to it.lon }
        val route = if (from != null && to != null) fetchRoute(from, to) else null
        if (route == null) {
            errorMsg.value = if (from == null || to == null) "Mjesto nije pronađeno" else "Ruta nije pronađena"
            isLoading.value = false
        } else {
            val (points, meters, seconds) = route
            routeKm.value = meters / 1000.0
            routeMinutes.value = seconds / 60.0
            // The radars are loaded around the route's middle point, far enough to reach both ends.
            val midIdx = points.size / 2
            val radiusM = points.maxOf { haversineMeters(points[midIdx].first, points[midIdx].second, it.first, it.second) }.toInt() + 1_000
            val radars = fetchFreshRadars(points, midIdx, radiusM)
            routeEntries.value = withContext(Dispatchers.Default) { radarsAlongRoute(points, radars, routeKm.value, routeMinutes.value) }
            radarAddresses.value = emptyMap()
            hasResult.value = true
            isLoading.value = false
            radarAddresses.value = fetchAddresses(routeEntries.value)
        }
    }
}

/**
 * Radars within 200 m of the route, each with its km from the start along the route and its ETA at
 * the route's average speed, sorted by [KmFromStartComparator].
 */
private fun radarsAlongRoute(route: List<Pair<Double, Double>>, radars: List<Radar>, routeKm: Double, routeMinutes: Double): List<RouteRadarEntry> {
    val metersAt = DoubleArray(route.size)
    for (i in 1 until route.size) metersAt[i] = metersAt[i - 1] + haversineMeters(route[i - 1].first, route[i - 1].second, route[i].first, route[i].second)
    return radars.mapNotNull { radar ->
        // Nearest point of each segment, found on a flat projection around the segment's start
        var best: Pair<Double, Double>? = null
        for (i in 0 until route.size - 1) {
            val (aLat, aLng) = route[i]
            val (bLat, bLng) = route[i + 1]
            val k = cos(Math.toRadians(aLat))
            val dx = (bLng - aLng) * k
            val dy = bLat - aLat
            val len2 = dx * dx + dy * dy
            val t = if (len2 == 0.0) 0.0 else (((radar.longitude - aLng) * k * dx + (radar.latitude - aLat) * dy) / len2).coerceIn(0.0, 1.0)
            val d = haversineMeters(radar.latitude, radar.longitude, aLat + t * (bLat - aLat), aLng + t * (bLng - aLng))
            if (best == null || d < best.first) best = d to metersAt[i] + t * (metersAt[i + 1] - metersAt[i])
        }
        best?.takeIf { it.first <= 200.0 }?.let { (_, meters) ->
            RouteRadarEntry(radar, meters / 1000.0, if (routeKm > 0) meters / 1000.0 / routeKm * routeMinutes else 0.0)
        }
    }.sortedWith(KmFromStartComparator())
}

private val routeHttpClient = OkHttpClient()

// GET with the app's User-Agent; null unless the response is successful
private suspend fun httpGet(url: String): String? = withContext(Dispatchers.IO) {
    val request = Request.Builder().url(url).header("User-Agent", "RadarApp/1.0 (contact@radarapp.example)").build()
    routeHttpClient.newCall(request).execute().use { if (it.isSuccessful) it.body?.string() else null }
}

/**
 * Route from the router (OSRM): points as (lat, lng), length in metres and duration in seconds;
 * null when no route is found.
 */
private suspend fun fetchRoute(from: Pair<Double, Double>, to: Pair<Double, Double>): Triple<List<Pair<Double, Double>>, Double, Double>? = try {
    val body = httpGet(AppPreferences.getRouterUrl() + "route/v1/driving/${from.second},${from.first};${to.second},${to.first}?overview=full&geometries=geojson")
    val route = JsonParser.parseString(body).asJsonObject.getAsJsonArray("routes")[0].asJsonObject
    val points = route.getAsJsonObject("geometry").getAsJsonArray("coordinates").map { it.asJsonArray[1].asDouble to it.asJsonArray[0].asDouble }
    Triple(points, route.get("distance").asDouble, route.get("duration").asDouble).takeIf { points.isNotEmpty() }
} catch (e: Exception) { null }

/** Place suggestions for the text (Nominatim search); an empty list when the search fails. */
private suspend fun searchPlaces(query: String): List<PlaceSuggestion> = try {
    val body = httpGet(AppPreferences.getNominatimUrl() + "search?q=${URLEncoder.encode(query, "UTF-8")}&format=json&limit=5")
    JsonParser.parseString(body).asJsonArray.map { it.asJsonObject }.map { o ->
        val displayName = o.get("display_name").asString
        val name = o.get("name")?.takeIf { it.isJsonPrimitive }?.asString
        PlaceSuggestion(displayName, name?.takeIf { it.isNotBlank() } ?: displayName.substringBefore(","), o.get("lat").asDouble, o.get("lon").asDouble)
    }
} catch (e: Exception) { emptyList() }

// Searches while a field's list is open; a newer keystroke cancels the wait and the search
private suspend fun searchSuggestions(query: String, show: MutableState<Boolean>, suggestions: MutableState<List<PlaceSuggestion>>, loading: MutableState<Boolean>) {
    if (!show.value || query.isBlank()) return
    delay(400)
    loading.value = true
    try { suggestions.value = searchPlaces(query) } finally { loading.value = false }
}

/** Address of a point (Nominatim reverse), its first three parts; null when none is found. */
internal suspend fun reverseGeocode(lat: Double, lng: Double): String? = try {
    httpGet(AppPreferences.getNominatimUrl() + "reverse?lat=$lat&lon=$lng&format=json&zoom=18")
        ?.let { JsonParser.parseString(it).asJsonObject.get("display_name")?.asString }
        ?.split(", ")?.take(3)?.joinToString(", ")
} catch (e: Exception) { null }

// Resolves the addresses of the given entries inside a child coroutine scope
private suspend fun fetchAddresses(entries: List<RouteRadarEntry>): Map<String, String> =
    coroutineScope { routeRadarAddresses(entries) }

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
