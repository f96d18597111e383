/*
 * Keeps a single MapUiState flow for a map and driving screen, and every method changes it by
 * replacing the whole value with a copy. A WebSocket opened at construction pushes radar, patrol
 * and online-count events, and each event is merged into the radar and patrol lists.
 * updatePositionAndSpeed takes each GPS fix. From it the speed alert, the nearest hazard and the
 * "radar passed" banner are worked out, and a road speed-limit lookup starts after each 80 m of
 * travel: Overpass mirrors are tried first, then Nominatim. User actions call DorvalioRepository
 * and merge the server's reply, replacing any entry with the same id. Sign-in writes the account
 * to AppPreferences and identifies the open socket.
 */
package com.dorvalio.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dorvalio.data.model.AdminUpdateRadarRequest
import com.dorvalio.data.model.AuthData
import com.dorvalio.data.model.CreatePatrolRequest
import com.dorvalio.data.model.CreateRadarRequest
import com.dorvalio.data.model.HeatmapTimeFilter
import com.dorvalio.data.model.Patrol
import com.dorvalio.data.model.Radar
import com.dorvalio.data.model.RadarType
import com.dorvalio.data.model.UpdateProfileRequest
import com.dorvalio.data.prefs.AppPreferences
import com.dorvalio.data.repository.DorvalioRepository
import com.dorvalio.data.repository.Result
import com.dorvalio.data.repository.SubscriptionRepository
import com.dorvalio.util.haversineMeters
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

class MapViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Every server call goes through this repository, which answers with Result.Success or
     * Result.Error. Errors are either dropped, written to a state field, or passed to an onError
     * callback, depending on the method.
     */
    internal val repository = DorvalioRepository(application)

    private var appWebSocket: WebSocket? = null

    /**
     * Maps a radar id to the wall-clock time in ms when its passed banner was last shown. This
     * time gates a repeat banner for 5 minutes.
     */
    private val shownProximityAlerts = mutableMapOf<String, Long>()
    /**
     * Maps a radar id to the closest distance in metres reached since its last banner. An entry
     * only shrinks, and is removed when the banner for that radar fires.
     */
    private val minDistanceSeen = mutableMapOf<String, Double>()
    /**
     * A radar counts as passed only if the user came within 150 m and then moved at least 50 m
     * further away than that closest point.
     */
    private val PASS_THRESHOLD_M = 150.0
    private val RECEDE_BUFFER_M = 50.0

    /**
     * Starts at 0, so the first fix of a business subscriber sends its location at once.
     */
    private var lastFleetLocationSendMs = 0L

    /**
     * NaN means "no road lookup yet" or "the last lookup failed", and either case forces a fetch
     * on the next fix.
     */
    private var lastRoadFetchLat = Double.NaN
    private var lastRoadFetchLng = Double.NaN

    /**
     * This one client serves the WebSocket, the Overpass and the Nominatim requests, so these
     * timeouts apply to all of them.
     */
    internal val httpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    /**
     * The admin flag is seeded from the stored preference, so admin controls can show before the
     * profile is reloaded.
     */
    internal val _uiState = MutableStateFlow(MapUiState(isAdmin = AppPreferences.isAdmin()))
    val uiState: StateFlow<MapUiState> = _uiState.asStateFlow()

    /**
     * The socket connects first. Admin status and subscriptions then refresh in a coroutine, so
     * construction does not wait on them.
     */
    init {
        connectAppWebSocket()
        viewModelScope.launch { refreshAdminStatus(); refreshSubscriptions() }
    }

    /**
     * Any exception while the request is built or the socket is opened is swallowed, and no retry
     * is scheduled for that case. Only onFailure and onClosed lead to a new attempt.
     */
    internal fun connectAppWebSocket() {
        try {
            val request = Request.Builder().url(AppPreferences.getWebSocketUrl()).build()
            appWebSocket = httpClient.newWebSocket(request, object : WebSocketListener() {
                override fun onOpen(webSocket: WebSocket, response: Response) {
                    // Only a signed-in user identifies on open. A user who signs in later is
                    // identified by signIn over the socket that is already open.
                    AppPreferences.getAuthToken()?.let { token ->
                        webSocket.send("""{"type":"identify","token":"$token"}""")
                    }
                }
                // Events are handled on the main thread, where every other state change is made.
                override fun onMessage(webSocket: WebSocket, text: String) {
                    viewModelScope.launch { handleWsEvent(text) }
                }
                // A clean close from the server is answered, then the socket is opened again.
                override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                    webSocket.close(1000, null)
                }
                // Launched in viewModelScope, so no reconnect is attempted once the ViewModel is
                // cleared and its scope is cancelled.
                override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                    viewModelScope.launch { reconnectAppWebSocketAfterDelay() }
                }
                override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                    // Waits 5 seconds and then opens a fresh socket, which replaces appWebSocket.
                    // Repeated failures therefore retry every 5 seconds for as long as the scope
                    // is alive.
                    viewModelScope.launch { kotlinx.coroutines.delay(5000); connectAppWebSocket() }
                }
            })
        } catch (_: Exception) {}
    }

    /**
     * Socket events carry the full object in data, except removals, which carry only its id. An
     * added id already held is skipped. Unknown types are ignored, and malformed JSON or a missing
     * field drops the event.
     */
    private fun handleWsEvent(text: String) {
        try {
            val json = JsonParser.parseString(text).asJsonObject
            // A message without a string "type" yields null here and matches no branch.
            when (json.get("type")?.asString) {
                "new_radar", "radar_added" -> handleRadarEvent(json)
                "radar_removed" -> {
                    val data = json.getAsJsonObject("data") ?: return
                    val id = data.get("id")?.asString ?: return
                    // If the removed radar is open in the detail view, the selection is cleared
                    // too, so the view never shows a deleted radar.
                    _uiState.value = _uiState.value.copy(
                        radars = _uiState.value.radars.filter { it.id != id },
                        selectedRadar = if (_uiState.value.selectedRadar?.id == id) null else _uiState.value.selectedRadar
                    )
                }
                "new_patrol", "patrol_added" -> handlePatrolEvent(json)
                "patrol_removed" -> {
                    val data = json.getAsJsonObject("data") ?: return
                    val id = data.get("id")?.asString ?: return
                    _uiState.value = _uiState.value.copy(
                        patrols = _uiState.value.patrols.filter { it.id != id },
                        selectedPatrol = if (_uiState.value.selectedPatrol?.id == id) null else _uiState.value.selectedPatrol
                    )
                }
                "radar_updated" -> handleRadarUpdate(json)
                "online_count" -> {
                    // This writes the same field that loadOnlineUsers fills from the REST
                    // endpoint, and whichever arrives last wins.
                    val count = json.getAsJsonObject("data")?.get("count")?.asInt ?: return
                    _uiState.value = _uiState.value.copy(onlineUsers = count)
                }
            }
        } catch (_: Exception) {}
    }

    override fun onCleared() {
        super.onCleared()
        // Code 1000 is a normal closure. A later onClosed or onFailure launches into the cancelled
        // viewModelScope, so no reconnect runs.
        appWebSocket?.close(1000, "ViewModel cleared")
    }

    // ── Live position updates ─────────────────────────────────
    fun updatePositionAndSpeed(lat: Double, lng: Double, speedMs: Float, bearing: Float = 0f) {
        // Converts metres per second to km/h, so 20 m/s becomes 72 km/h. A negative speed means
        // the fix has no speed, and the previous value is kept.
        val kmh = if (speedMs >= 0) (speedMs * 3.6f) else _uiState.value.currentSpeedKmh

        // Only active radars with a known limit within 500 m can raise a speed alert. The closest
        // one decides.
        val nearestLimitedRadar = _uiState.value.radars
            .filter { it.speedLimit != null && it.isActive }
            .map { radar -> radar to haversineMeters(lat, lng, radar.latitude, radar.longitude) }
            .filter { it.second < 500.0 }
            .minByOrNull { it.second }

        val speedAlert = if (nearestLimitedRadar != null) {
            val (radar, _) = nearestLimitedRadar
            // This is a strict comparison: 72 km/h past a radar with a limit of 50 raises
            // SpeedAlert(72, 50), while exactly 50 raises nothing. Any fix outside every radar's
            // 500 m range clears the alert.
            if (kmh > radar.speedLimit!!) SpeedAlert(kmh.toInt(), radar.speedLimit) else null
        } else null

        // Unlike the speed alert, this considers every radar within 1 km, active or not, and
        // carries its type, limit and description.
        val radarNearest = _uiState.value.radars
            .map { radar -> radar to haversineMeters(lat, lng, radar.latitude, radar.longitude) }
            .filter { it.second < 1000.0 }
            .minByOrNull { it.second }
            ?.let { (radar, dist) -> NearestAlert(radar.type, dist, radar.speedLimit, radar.description) }

        // Patrols use a shorter 500 m range and are reported with a null type, which is how a
        // patrol alert differs from a radar alert.
        val patrolNearest = _uiState.value.patrols
            .map { patrol -> patrol to haversineMeters(lat, lng, patrol.latitude, patrol.longitude) }
            .filter { it.second < 500.0 }
            .minByOrNull { it.second }
            ?.let { (_, dist) -> NearestAlert(null, dist, null) }

        // Whichever of the nearest radar and the nearest patrol is closer wins. If neither is in
        // range, the nearest alert becomes null.
        val nearest = listOfNotNull(radarNearest, patrolNearest).minByOrNull { it.distMeters }

        // Track minimum distance seen per radar
        _uiState.value.radars.filter { it.isActive }.forEach { radar ->
            val dist = haversineMeters(lat, lng, radar.latitude, radar.longitude)
            // Records the closest approach to each active radar on every fix, even while a banner
            // is showing. Pass detection below compares against this value.
            val prevMin = minDistanceSeen[radar.id]
            if (prevMin == null || dist < prevMin) minDistanceSeen[radar.id] = dist
        }

        // Detect passed radars for proximity alert banner
        var newProximityAlert = _uiState.value.proximityAlert
        // Only one banner is shown at a time. No new pass is checked for until
        // dismissProximityAlert clears the current one.
        if (newProximityAlert == null) {
            val now = System.currentTimeMillis()
            // firstOrNull fires for at most one radar per fix, in list order. Another radar passed
            // at the same time can fire on a later fix once this banner is dismissed.
            val passed = _uiState.value.radars.firstOrNull { radar ->
                if (!radar.isActive) return@firstOrNull false
                val currentDist = haversineMeters(lat, lng, radar.latitude, radar.longitude)
                val lastShown = shownProximityAlerts[radar.id] ?: 0L
                val minDist = minDistanceSeen[radar.id] ?: Double.MAX_VALUE
                // Example: the user closes to 40 m from a radar, so the minimum is 40. At 85 m
                // nothing happens, because 85 is not more than 40 + 50. At 95 m the radar counts
                // as passed, provided no banner for it was shown in the last 300000 ms (5
                // minutes).
                minDist < PASS_THRESHOLD_M
                    && currentDist > minDist + RECEDE_BUFFER_M
                    && now - lastShown > 300_000L
            }
            if (passed != null) {
                // Stamping the time and clearing the recorded minimum both keep the same radar
                // from firing again right away. A new pass needs a fresh approach under 150 m.
                shownProximityAlerts[passed.id] = System.currentTimeMillis()
                minDistanceSeen.remove(passed.id)
                newProximityAlert = passed
            }
        }

        // The speed alert and the nearest alert are overwritten on each fix. The proximity alert
        // either keeps the one already showing or takes the newly passed radar.
        _uiState.value = _uiState.value.copy(
            currentSpeedKmh = kmh,
            speedAlert = speedAlert,
            nearestAlert = nearest,
            proximityAlert = newProximityAlert,
            userLat = lat,
            userLng = lng,
            userHeading = bearing
        )

        // Fleet location push every 30s for business subscribers
        if (SubscriptionRepository.isBusiness()) {
            val now = System.currentTimeMillis()
            // Throttles location pushes to at most one every 30 seconds. The send is skipped when
            // no socket has been created.
            if (now - lastFleetLocationSendMs > 30_000L) {
                lastFleetLocationSendMs = now
                appWebSocket?.send("""{"type":"update_location","lat":$lat,"lng":$lng}""")
            }
        }

        // A lookup starts on the first fix, or once the user is more than 80 m from where the last
        // lookup started.
        if (lastRoadFetchLat.isNaN() || haversineMeters(lat, lng, lastRoadFetchLat, lastRoadFetchLng) > 80) {
            // The position is stored before the coroutine runs, so the fixes that arrive while the
            // request is in flight do not start duplicate lookups.
            lastRoadFetchLat = lat
            lastRoadFetchLng = lng
            viewModelScope.launch { fetchRoadData(lat, lng) }
        }
    }

    private suspend fun fetchRoadData(lat: Double, lng: Double) {
        // Try Overpass mirrors first
        val overpassResult = tryOverpass(lat, lng)
        if (overpassResult != null) {
            // Both fields are replaced together. A result with only a name therefore clears the
            // previous limit, and a result with only a limit clears the previous name.
            _uiState.value = _uiState.value.copy(
                roadSpeedLimit = overpassResult.first,
                roadName = overpassResult.second
            )
            return
        }

        // Fallback: Nominatim reverse geocoding
        val nomResult = tryNominatim(lat, lng)
        if (nomResult != null) {
            _uiState.value = _uiState.value.copy(
                roadSpeedLimit = nomResult.first,
                roadName = nomResult.second
            )
            return
        }

        // Reset the last fetch position so it retries on next move
        lastRoadFetchLat = Double.NaN
        lastRoadFetchLng = Double.NaN
    }

    /** Hands on the road's limit and name at any point, as fetchRoadData finds them, leaving the HUD's road as it is. */
    fun roadAt(lat: Double, lng: Double, onResult: (Pair<Int?, String?>?) -> Unit) {
        // Nominatim is asked only when every Overpass mirror yields nothing. The callback gets
        // null when both fail, and it runs in viewModelScope.
        viewModelScope.launch { onResult(tryOverpass(lat, lng) ?: tryNominatim(lat, lng)) }
    }

    private suspend fun tryOverpass(lat: Double, lng: Double): Pair<Int?, String?>? {
        // Asks for the ways tagged highway within 100 m of the point, returning their tags and
        // centre, at most 10 of them, with a 12-second server timeout.
        val query = """[out:json][timeout:12];
way(around:100,$lat,$lng)[highway];
out tags center 10;"""
        val encoded = URLEncoder.encode(query, "UTF-8")

        // Mirrors are tried in the stored order. The first one whose response yields a road ends
        // the loop.
        for (mirror in AppPreferences.getOverpassUrls()) {
            try {
                val body = withContext(Dispatchers.IO) {
                    val request = Request.Builder()
                        .url("$mirror?data=$encoded")
                        .header("User-Agent", "RadarApp/1.0 (contact@radarapp.example)")
                        .build()
                    // The blocking execute runs on the IO dispatcher. A non-2xx status gives null,
                    // which skips to the next mirror.
                    httpClient.newCall(request).execute().use { response ->
                        if (!response.isSuccessful) return@withContext null
                        response.body?.string()
                    }
                } ?: continue

                // A body without an "elements" array, or one that is not JSON (an exception caught
                // below), also moves on to the next mirror.
                val elements = JsonParser.parseString(body).asJsonObject
                    .getAsJsonArray("elements") ?: continue

                // parseRoadElements returns null only when no element is a known road class. Any
                // non-null pair, even (null, null), is returned as the result.
                parseRoadElements(elements)?.let { return it }
            } catch (_: Exception) {
                continue
            }
        }
        return null
    }

    /**
     * Fallback lookup. It reverse-geocodes the point at zoom 17 and asks for extra OSM tags, which
     * is where maxspeed, highway and ref appear.
     */
    private suspend fun tryNominatim(lat: Double, lng: Double): Pair<Int?, String?>? {
        return try {
            val url = AppPreferences.getNominatimUrl() + "reverse" +
                "?lat=$lat&lon=$lng&format=json&zoom=17&extratags=1"
            val body = withContext(Dispatchers.IO) {
                val request = Request.Builder()
                    .url(url)
                    .header("User-Agent", "RadarApp/1.0 (contact@radarapp.example)")
                    .build()
                // The status code is not checked here. An error body that fails to parse, or lacks
                // the expected objects, ends in the catch or in a null result.
                httpClient.newCall(request).execute().use { it.body?.string() }
            } ?: return null

            val json = JsonParser.parseString(body).asJsonObject
            val extratags = json.getAsJsonObject("extratags")
            val address   = json.getAsJsonObject("address")

            val highway    = extratags?.get("highway")?.asString
            val maxspeedRaw = extratags?.get("maxspeed")?.asString?.trim()
            val ref        = extratags?.get("ref")?.asString?.trim()
            val road       = address?.get("road")?.asString?.trim()

            // An explicit maxspeed tag wins over the default for the road class. Either value is
            // kept only if it lies in 10..200 km/h, so "none" (no digits) or a merged "50;30"
            // (digits 5030) both become null.
            val speedLimit = when {
                maxspeedRaw != null -> parseEuropeanMaxspeed(maxspeedRaw)
                highway != null     -> europeanDefaultLimit(highway)
                else                -> null
            }?.takeIf { it in 10..200 }

            // A short route reference such as "A1" is preferred over the street name. A ref longer
            // than 10 characters falls back to the address road name.
            val name = when {
                ref != null && ref.length <= 10 -> ref
                road != null                    -> road
                else                            -> null
            }

            // An answer with neither a limit nor a name counts as failure. fetchRoadData then
            // resets its fetch point so the lookup is retried.
            if (speedLimit == null && name == null) null else speedLimit to name
        } catch (_: Exception) { null }
    }

    /**
     * A lower number means a more important road. primary (2) ranks above motorway_link (3), so a
     * main road beats a nearby ramp. Unlisted classes get 99 and are dropped by parseRoadElements.
     */
    private fun roadPriority(highway: String): Int = when (highway) {
        "motorway"       -> 0
        "trunk"          -> 1
        "motorway_link"  -> 3
        "trunk_link"     -> 4
        "primary"        -> 2
        "primary_link"   -> 5
        "secondary"      -> 6
        "secondary_link" -> 7
        "tertiary"       -> 8
        "tertiary_link"  -> 9
        "unclassified"   -> 10
        "residential"    -> 11
        "living_street"  -> 12
        else             -> 99
    }

    /**
     * Turns Overpass ways into the most important road's limit and name. The limit and name rules
     * are the same as in tryNominatim, except that the name comes from the way's own name tag.
     */
    private fun parseRoadElements(elements: JsonArray): Pair<Int?, String?>? {
        data class Road(val priority: Int, val limit: Int?, val name: String?)

        val roads = elements.mapNotNull { el ->
            val tags    = el.asJsonObject.getAsJsonObject("tags") ?: return@mapNotNull null
            val highway = tags.get("highway")?.asString ?: return@mapNotNull null
            /**
             * Elements without tags, without a highway tag, or with an unranked class such as
             * footway are skipped entirely.
             */
            val priority = roadPriority(highway).takeIf { it < 99 } ?: return@mapNotNull null

            val maxspeedRaw = tags.get("maxspeed")?.asString?.trim()
            val limit = when {
                maxspeedRaw != null -> parseEuropeanMaxspeed(maxspeedRaw)
                else                -> europeanDefaultLimit(highway)
            }?.takeIf { it in 10..200 }

            val ref  = tags.get("ref")?.asString?.trim()
            val road = tags.get("name")?.asString?.trim()
            val name = when {
                ref != null && ref.length <= 10 -> ref
                road != null                    -> road
                else                            -> null
            }
            Road(priority, limit, name)
        }

        // With no known road class among the elements, null is returned, so tryOverpass tries the
        // next mirror.
        if (roads.isEmpty()) return null
        // Ties in priority go to the first element in the order Overpass returned them, because
        // minByOrNull keeps the earliest minimum.
        val best = roads.minByOrNull { it.priority } ?: return null
        return best.limit to best.name
    }

    // Parses EU maxspeed OSM tag formats into km/h:
    //   "50"          → 50
    //   "45 mph"      → 72 (converted)
    //   "AT:urban"    → 50
    //   "zone30"      → 30
    private fun parseEuropeanMaxspeed(raw: String): Int? {
        // Lower-casing lets "MPH", "Zone30" and "AT:Urban" match the lower-case patterns below.
        val s = raw.lowercase()
        return when {
            // Every non-digit is stripped and the remaining number is converted, then truncated:
            // "30 mph" gives 48, since 30 × 1.609 = 48.27.
            s.contains("mph") -> s.replace(Regex("[^0-9]"), "").toIntOrNull()?.let { (it * 1.609).toInt() }
            // Any value containing ':' is resolved through this suffix table, because this branch
            // comes before the zone pattern. Other suffixes ("DE:zone30") are parsed on their own.
            s.contains(":")   -> {
                // country-prefixed: take suffix after first ":"
                val suffix = s.substringAfter(":")
                when (suffix) {
                    "motorway"       -> 130
                    "rural"          -> 90
                    "urban"          -> 50
                    "living_street"  -> 20
                    "bicycle_road"   -> 30
                    else             -> parseEuropeanMaxspeed(suffix)
                }
            }
            // Matches "zone30", "zone:30", "zone 30" and "30 zone". Only one of the two groups is
            // filled, and the first non-empty group gives the number.
            Regex("(?:zone[: ]?(\\d+)|(\\d+)[: ]?zone)").containsMatchIn(s) -> {
                val match = Regex("(?:zone[: ]?(\\d+)|(\\d+)[: ]?zone)").find(s)
                match?.groupValues?.drop(1)?.firstOrNull { it.isNotEmpty() }?.toIntOrNull()
            }
            else -> s.replace(Regex("[^0-9]"), "").toIntOrNull()
        }
    }

    /**
     * Used when a way has no maxspeed tag. It returns a value for every class that roadPriority
     * ranks, so in the Overpass path a null limit comes only from an unparsable or out-of-range
     * maxspeed.
     */
    private fun europeanDefaultLimit(highway: String): Int? = when (highway) {
        "motorway",
        "motorway_link"   -> 130
        "trunk",
        "trunk_link"      -> 100
        "primary",
        "primary_link"    -> 90
        "secondary",
        "secondary_link"  -> 90
        "tertiary",
        "tertiary_link"   -> 90
        "unclassified"    -> 90
        "residential"     -> 50
        "living_street"   -> 20
        else              -> null
    }

    /**
     * Clearing the banner lets the next fix look for another passed radar.
     */
    fun dismissProximityAlert() {
        _uiState.value = _uiState.value.copy(proximityAlert = null)
    }

    fun dismissQuickAddSuccess() {
        _uiState.value = _uiState.value.copy(quickAddSuccess = null)
    }

    /**
     * Turning the heatmap on loads it around the given point. Turning it off also empties the
     * loaded data, so the next time it is shown a fresh request is made.
     */
    fun toggleHeatmap(lat: Double, lng: Double) {
        val newState = !_uiState.value.showHeatmap
        _uiState.value = _uiState.value.copy(showHeatmap = newState)
        if (newState) loadHeatmap(lat, lng) else _uiState.value = _uiState.value.copy(heatmap = emptyList())
    }

    fun loadNearbyData(lat: Double, lng: Double) {
        // The three requests run in parallel. A radar failure keeps the current radars and sets
        // error, a patrol failure silently keeps current patrols, and a ghost failure
        // clears ghost patrols.
        viewModelScope.launch {
            // Clears the last error up front, so an error shown after this call comes from this
            // refresh.
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            val radarsResult  = async { loadRadars(lat, lng) }
            val patrolsResult = async { loadPatrols(lat, lng) }
            val ghostsResult  = async { loadGhostPatrols(lat, lng) }

            // The fallbacks read _uiState after the await, so radars or patrols changed meanwhile
            // by socket events are the ones kept.
            val radars  = when (val r = radarsResult.await()) {
                is Result.Success -> r.data
                is Result.Error   -> { _uiState.value = _uiState.value.copy(error = r.message); _uiState.value.radars }
            }
            val patrols = when (val p = patrolsResult.await()) {
                is Result.Success -> p.data
                is Result.Error   -> _uiState.value.patrols
            }
            val ghosts  = when (val g = ghostsResult.await()) {
                is Result.Success -> g.data
                is Result.Error   -> emptyList()
            }

            // The three lists are written in one copy, so the UI never sees a mix of new radars
            // and old patrols from this refresh.
            _uiState.value = _uiState.value.copy(radars = radars, patrols = patrols, ghostPatrols = ghosts, isLoading = false)
            // The heatmap follows the same centre as the nearby data whenever it is visible.
            if (_uiState.value.showHeatmap) loadHeatmap(lat, lng)
        }
    }

    /**
     * The default filter is read from state at the moment of the call, so callers that omit it get
     * the currently selected period.
     */
    private fun loadHeatmap(lat: Double, lng: Double, filter: HeatmapTimeFilter = _uiState.value.heatmapTimeFilter) {
        // A blank API value for the filter is sent as null, meaning no period is passed to the
        // repository.
        val period = filter.apiValue.ifBlank { null }
        // The box spans ±0.3° around the centre: a centre at latitude 45.8 covers 45.5 to 46.1. A
        // failed request keeps the heatmap already shown.
        val margin = 0.3
        viewModelScope.launch {
            when (val result = repository.getHeatmap(lat - margin, lng - margin, lat + margin, lng + margin, period)) {
                is Result.Success -> _uiState.value = _uiState.value.copy(heatmap = result.data)
                is Result.Error   -> Unit
            }
        }
    }

    fun setHeatmapTimeFilter(filter: HeatmapTimeFilter) {
        _uiState.update { it.copy(heatmapTimeFilter = filter) }
        // Reloads around the last stored user position from updatePositionAndSpeed, passing the
        // new filter explicitly.
        if (_uiState.value.showHeatmap) loadHeatmap(_uiState.value.userLat, _uiState.value.userLng, filter)
    }

    // ── Quick-add ─────────────────────────────────────────────
    fun quickAdd(type: RadarType, lat: Double, lng: Double) {
        viewModelScope.launch {
            // A quick add sends only the type and position. Limit, direction and description go as
            // null.
            when (val result = repository.createRadar(CreateRadarRequest(type.name, lat, lng, null, null, null))) {
                is Result.Success -> {
                    // Builds the label from the enum name: a value like A_B is shown as "a b" in
                    // the success message.
                    val typeLabel = type.name.lowercase().replace("_", " ")
                    // Removing any radar with the same id before appending keeps one copy when the
                    // socket already delivered this radar.
                    _uiState.value = _uiState.value.copy(
                        radars = _uiState.value.radars.filter { it.id != result.data.id } + result.data,
                        quickAddSuccess = "Dodano: $typeLabel"
                    )
                }
                is Result.Error -> Unit
            }
        }
    }

    fun quickAddPatrol(lat: Double, lng: Double) {
        viewModelScope.launch {
            // Failures are silent here: nothing is added and no message is set.
            when (val result = repository.createPatrol(CreatePatrolRequest(lat, lng, null))) {
                is Result.Success -> _uiState.value = _uiState.value.copy(
                    patrols = _uiState.value.patrols.filter { it.id != result.data.id } + result.data,
                    quickAddSuccess = "Patrola dodana"
                )
                is Result.Error -> Unit
            }
        }
    }

    // ── Radar operations ──────────────────────────────────────
    fun addRadar(type: RadarType, lat: Double, lng: Double, speedLimit: Int?, direction: Double?, description: String?, onSuccess: () -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            // Unlike quickAdd, this reports failure through onError, and calls onSuccess only
            // after the new radar is in state.
            when (val result = repository.createRadar(CreateRadarRequest(type.name, lat, lng, speedLimit, direction, description))) {
                is Result.Success -> { _uiState.value = _uiState.value.copy(radars = _uiState.value.radars.filter { it.id != result.data.id } + result.data); onSuccess() }
                is Result.Error   -> onError(result.message)
            }
        }
    }

    fun addPatrol(lat: Double, lng: Double, description: String?, onSuccess: () -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            // The new patrol replaces any copy with the same id before it is appended, as with
            // radars.
            when (val result = repository.createPatrol(CreatePatrolRequest(lat, lng, description))) {
                is Result.Success -> { _uiState.value = _uiState.value.copy(patrols = _uiState.value.patrols.filter { it.id != result.data.id } + result.data); onSuccess() }
                is Result.Error   -> onError(result.message)
            }
        }
    }

    fun confirmRadar(id: String) {
        viewModelScope.launch {
            // The server's updated radar replaces the list entry, and replaces the open detail too
            // if it is the same radar.
            when (val result = repository.confirmRadar(id)) {
                is Result.Success -> _uiState.value = _uiState.value.copy(
                    radars = _uiState.value.radars.map { if (it.id == id) result.data else it },
                    selectedRadar = if (_uiState.value.selectedRadar?.id == id) result.data else _uiState.value.selectedRadar
                )
                is Result.Error -> Unit
            }
        }
    }

    fun reportRadar(id: String) {
        viewModelScope.launch {
            repository.reportRadar(id)
            // The radar is removed locally and the selection cleared whatever the report call
            // returns, because its result is not examined.
            _uiState.value = _uiState.value.copy(radars = _uiState.value.radars.filter { it.id != id }, selectedRadar = null)
        }
    }

    fun voteType(radarId: String, suggestedType: RadarType) {
        viewModelScope.launch {
            // On success the radar the server returns replaces the local one, and the vote message
            // is written to quickAddSuccess.
            when (val result = repository.voteType(radarId, suggestedType.name)) {
                is Result.Success -> {
                    val typeLabel = suggestedType.name.lowercase().replace("_", " ")
                    _uiState.value = _uiState.value.copy(
                        radars = _uiState.value.radars.map { if (it.id == radarId) result.data else it },
                        selectedRadar = if (_uiState.value.selectedRadar?.id == radarId) result.data else _uiState.value.selectedRadar,
                        quickAddSuccess = "Glas za $typeLabel zabilje\u017een"
                    )
                }
                is Result.Error -> Unit
            }
        }
    }

    // Patrol confirmations
    fun confirmPatrol(id: String) {
        viewModelScope.launch {
            // Same merge as confirmRadar, applied to the patrol list and the selected patrol.
            when (val result = repository.confirmPatrol(id)) {
                is Result.Success -> _uiState.value = _uiState.value.copy(
                    patrols = _uiState.value.patrols.map { if (it.id == id) result.data else it },
                    selectedPatrol = if (_uiState.value.selectedPatrol?.id == id) result.data else _uiState.value.selectedPatrol
                )
                is Result.Error -> Unit
            }
        }
    }

    fun selectRadar(radar: Radar?) {
        // Selecting a radar closes any patrol detail and drops the previous radar's comments
        // before the new ones load. Passing null just clears the selection.
        _uiState.value = _uiState.value.copy(selectedRadar = radar, selectedPatrol = null, comments = emptyList(), commentError = null)
        radar?.let { loadComments(it.id) }
    }

    fun selectPatrol(patrol: Patrol?) {
        // Comments are left as they are, because they belong only to the radar view.
        _uiState.value = _uiState.value.copy(selectedRadar = null, selectedPatrol = patrol)
    }

    fun loadComments(radarId: String) {
        viewModelScope.launch {
            // The previous comment error is cleared when a load starts. A failure keeps the old
            // comment list and sets commentError.
            _uiState.value = _uiState.value.copy(isLoadingComments = true, commentError = null)
            when (val result = repository.getComments(radarId)) {
                is Result.Success -> _uiState.value = _uiState.value.copy(comments = result.data, isLoadingComments = false)
                is Result.Error   -> _uiState.value = _uiState.value.copy(commentError = result.message, isLoadingComments = false)
            }
        }
    }

    fun addComment(radarId: String, text: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            when (val result = repository.addComment(radarId, text)) {
                is Result.Success -> {
                    // The new comment is placed first, matching a newest-first list.
                    _uiState.value = _uiState.value.copy(comments = listOf(result.data) + _uiState.value.comments)
                    onSuccess()
                }
                is Result.Error -> onError(result.message)
            }
        }
    }

    fun loadLeaderboard() {
        viewModelScope.launch {
            // A failed request leaves the previous leaderboard in place.
            when (val result = repository.getLeaderboard()) {
                is Result.Success -> _uiState.value = _uiState.value.copy(leaderboard = result.data)
                is Result.Error   -> Unit
            }
        }
    }

    fun loadParkingCities() {
        viewModelScope.launch {
            // The loading flag is cleared on both outcomes. On error the previously loaded cities
            // are kept.
            _uiState.value = _uiState.value.copy(isParkingLoading = true)
            when (val result = repository.getParkingCities()) {
                is Result.Success -> _uiState.value = _uiState.value.copy(parkingCities = result.data, isParkingLoading = false)
                is Result.Error   -> _uiState.value = _uiState.value.copy(isParkingLoading = false)
            }
        }
    }

    fun clearError() { _uiState.value = _uiState.value.copy(error = null) }
    fun setError(message: String) { _uiState.value = _uiState.value.copy(error = message) }
    /**
     * Reads only the stored flag. loadProfile and signIn update that flag before this would see a
     * change.
     */
    fun refreshAdminStatus() { _uiState.value = _uiState.value.copy(isAdmin = AppPreferences.isAdmin()) }

    // ── Profile ───────────────────────────────────────────────
    fun loadProfile() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(profileLoading = true, profileError = null)
            // On success the stored account fields and the admin flag are refreshed from the
            // server, so the cached values match the profile shown.
            when (val result = repository.refreshProfile()) {
                is Result.Success -> {
                    val u = result.data
                    AppPreferences.setUsername(u.username)
                    AppPreferences.setPhone(u.phone)
                    AppPreferences.setRadarsAdded(u.radarsAdded)
                    AppPreferences.setPatrolsAdded(u.patrolsAdded)
                    AppPreferences.setAdmin(u.isAdmin)
                    _uiState.value = _uiState.value.copy(isAdmin = u.isAdmin, userProfile = u, profileLoading = false)
                }
                is Result.Error -> _uiState.value = _uiState.value.copy(profileLoading = false, profileError = result.message)
            }
        }
    }

    fun updateProfile(
        username: String?,
        phone: String?,
        currentPassword: String?,
        newPassword: String?,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(profileLoading = true, profileError = null)
            // Blank inputs are sent as null, so an empty form field is never sent as an empty
            // string.
            when (val result = repository.updateProfile(
                UpdateProfileRequest(
                    username        = username?.ifBlank { null },
                    phone           = phone?.ifBlank { null },
                    currentPassword = currentPassword?.ifBlank { null },
                    newPassword     = newPassword?.ifBlank { null },
                )
            )) {
                is Result.Success -> {
                    val u = result.data
                    AppPreferences.setUsername(u.username)
                    AppPreferences.setPhone(u.phone)
                    AppPreferences.setRadarsAdded(u.radarsAdded)
                    AppPreferences.setPatrolsAdded(u.patrolsAdded)
                    _uiState.value = _uiState.value.copy(
                        userProfile        = u,
                        profileLoading     = false,
                        profileSuccess     = "Profil uspješno ažuriran"
                    )
                    onSuccess()
                }
                is Result.Error -> {
                    // On failure the message goes only to onError. profileError stays as it was
                    // cleared at the start.
                    _uiState.value = _uiState.value.copy(profileLoading = false)
                    onError(result.message)
                }
            }
        }
    }

    fun deleteAccount(password: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            // On success the stored token and the cached subscription state are both dropped
            // before onSuccess runs.
            when (val result = repository.deleteAccount(password)) {
                is Result.Success -> { AppPreferences.clearAuth(); SubscriptionRepository.clear(); onSuccess() }
                is Result.Error   -> onError(result.message)
            }
        }
    }

    // ── Sign-in ───────────────────────────────────────────────
    fun login(login: String, password: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        // login and register share signIn, so both store the account and refresh state the same
        // way.
        viewModelScope.launch { signIn(repository.login(login, password), onSuccess, onError) }
    }

    fun register(username: String, phone: String, password: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch { signIn(repository.register(username, phone, password), onSuccess, onError) }
    }

    /**
     * Stores the token and the account fields, identifies the open socket, then asks the server for
     * the plan (the cached signed-out Free is dropped first) and reloads the profile.
     */
    private suspend fun signIn(result: Result<AuthData>, onSuccess: () -> Unit, onError: (String) -> Unit) {
        // onError receives the repository's message unchanged.
        when (result) {
            is Result.Success -> {
                val u = result.data.user
                AppPreferences.setAuthToken(result.data.token)
                AppPreferences.setUserId(u.id)
                AppPreferences.setUsername(u.username)
                AppPreferences.setPhone(u.phone)
                AppPreferences.setRadarsAdded(u.radarsAdded)
                AppPreferences.setPatrolsAdded(u.patrolsAdded)
                AppPreferences.setAdmin(u.isAdmin)
                _uiState.value = _uiState.value.copy(isAdmin = u.isAdmin, userProfile = u)
                // Identifies the socket that is already open. The socket only sends identify from
                // onOpen when a token was stored at connect time.
                appWebSocket?.send("""{"type":"identify","token":"${result.data.token}"}""")
                SubscriptionRepository.clear()
                refreshSubscriptions()
                // loadProfile launches its own coroutine, so onSuccess runs without waiting for
                // the profile to come back.
                loadProfile()
                onSuccess()
            }
            is Result.Error -> onError(result.message)
        }
    }

    fun clearProfileSuccess() { _uiState.value = _uiState.value.copy(profileSuccess = null) }

    // ── Admin ─────────────────────────────────────────────────
    fun loadOnlineUsers() {
        viewModelScope.launch {
            // Failures leave onlineUsers unchanged.
            when (val result = repository.getOnlineUsers()) {
                is Result.Success -> _uiState.value = _uiState.value.copy(onlineUsers = result.data.onlineUsers)
                is Result.Error   -> Unit
            }
        }
    }

    fun adminUpdateRadar(id: String, request: AdminUpdateRadarRequest, onSuccess: () -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            when (val result = repository.adminUpdateRadar(id, request)) {
                is Result.Success -> {
                    // The updated radar becomes the selected radar even if another one was open,
                    // so the detail view shows the edit.
                    _uiState.value = _uiState.value.copy(
                        radars = _uiState.value.radars.map { if (it.id == id) result.data else it },
                        selectedRadar = result.data
                    )
                    onSuccess()
                }
                is Result.Error -> onError(result.message)
            }
        }
    }

    fun adminDeleteRadar(id: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            when (val result = repository.adminDeleteRadar(id)) {
                is Result.Success -> {
                    // Clears the selection unconditionally after the delete succeeds.
                    _uiState.value = _uiState.value.copy(radars = _uiState.value.radars.filter { it.id != id }, selectedRadar = null)
                    onSuccess()
                }
                is Result.Error -> onError(result.message)
            }
        }
    }

    fun adminDeletePatrol(id: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            when (val result = repository.adminDeletePatrol(id)) {
                is Result.Success -> {
                    // Same as adminDeleteRadar, applied to the patrol list and the selected
                    // patrol.
                    _uiState.value = _uiState.value.copy(patrols = _uiState.value.patrols.filter { it.id != id }, selectedPatrol = null)
                    onSuccess()
                }
                is Result.Error -> onError(result.message)
            }
        }
    }
}
