/*
 * Builds the car screen's list of nearby radars and police patrols around the current GPS fix. A
 * coroutine loop repeatedly calls loadData. It fetches radars and patrols in parallel from the
 * repository and turns them into HazardItem rows, with warnings first and then nearest first. It
 * also raises toasts limited by a cooldown and notices hazards the driver has just passed.
 * Separately, whenever the fix has moved far enough, the road's speed limit and name are looked
 * up, trying Overpass mirrors first and Nominatim second. onGetTemplate only renders the state
 * left by the latest load or road lookup, so each change to that state is followed by
 * invalidate(). Quick-report rows and the refresh and retry actions all lead back into loadData.
 */
package com.dorvalio.automotive

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned

import androidx.car.app.model.CarColor
import androidx.car.app.model.CarText
import androidx.car.app.model.ForegroundCarColorSpan
import android.text.Spannable
import androidx.car.app.CarContext
import androidx.car.app.CarToast
import androidx.car.app.Screen
import androidx.car.app.model.Action
import androidx.car.app.model.ActionStrip
import androidx.car.app.model.Header
import androidx.car.app.model.ItemList
import androidx.car.app.model.ListTemplate
import androidx.car.app.model.MessageTemplate
import androidx.car.app.model.Row
import androidx.car.app.model.Template
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.dorvalio.data.model.RadarType
import com.dorvalio.data.prefs.AppPreferences
import com.dorvalio.data.prefs.SettingsRepository
import com.dorvalio.data.repository.DorvalioRepository
import com.dorvalio.data.repository.Result
import com.dorvalio.ui.screens.radarTypeLabel
import com.dorvalio.util.LocationTracker
import com.dorvalio.util.bearingTo
import com.dorvalio.util.formatDistance
import com.dorvalio.util.haversineMeters
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Each CarColor takes a light-theme value and a dark-theme value. These colours are used for text
 * spans and button backgrounds.
 */
private val COLOR_RED = CarColor.createCustom(0xFFD32F2F.toInt(), 0xFFEF5350.toInt())
private val COLOR_ORANGE = CarColor.createCustom(0xFFE65100.toInt(), 0xFFFF9800.toInt())
private val COLOR_BLUE = CarColor.createCustom(0xFF2196F3.toInt(), 0xFF64B5F6.toInt())
private val COLOR_GREEN = CarColor.createCustom(0xFF2E7D32.toInt(), 0xFF66BB6A.toInt())
private val COLOR_MUTED = CarColor.createCustom(0xFF788291.toInt(), 0xFF8C96A5.toInt())
private val COLOR_WHITE = CarColor.createCustom(Color.WHITE, Color.WHITE)

/**
 * Wraps the whole string in one foreground colour span, because CarText colours come only from
 * ForegroundCarColorSpan.
 */
private fun coloredText(text: String, color: CarColor): CarText {
    val spannable = SpannableString(text)
    spannable.setSpan(ForegroundCarColorSpan.create(color), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    return CarText.Builder(spannable).build()
}

/**
 * State is changed on the main dispatcher, because scope runs on Dispatchers.Main and road results
 * switch back to Main before being applied. The one exception is fetchRoadData resetting
 * lastRoadFetchLat/Lng from its background coroutine when a lookup fails.
 */
class MainCarScreen(carContext: CarContext) : Screen(carContext) {

    /**
     * These helpers are pure functions of their arguments and touch no screen state.
     */
    private companion object {
        // Priority of OSM road types — lower = more reliable.
        // way(around:100) fetches all roads within 100 m; the highest-priority road wins, not the nearest.
        // All other types (footways, cycleways, alleys…) return 99 and are ignored entirely.
        private fun roadPriority(hw: String) = when (hw) {
            "motorway"       -> 0
            "primary"        -> 2
            "trunk"          -> 1
            "motorway_link"  -> 3
            "trunk_link"     -> 4
            "primary_link"   -> 5
            "secondary"      -> 6
            "secondary_link" -> 7
            "tertiary"       -> 8
            "tertiary_link"  -> 9
            "unclassified"   -> 10
            "residential"    -> 11  // default 50 km/h
            "living_street"  -> 12  // default 20 km/h
            else             -> 99  // footways, cycleways etc — ignore
        }

        // Relative bearing from heading: 0 = exactly ahead, 90 = right side, 180 = behind
        private fun relBearing(heading: Double, item: HazardItem): Double =
            (item.bearing - heading + 360.0) % 360.0

        // Only show-up filter: if stationary show everything, if driving show only ±45° from heading
        private fun isAhead(isDriving: Boolean, heading: Double, item: HazardItem): Boolean {
            // isDriving comes from onGetTemplate as speed ≥ 10 km/h, so a slow or stopped car sees
            // hazards in every direction.
            if (!isDriving) return true
            // Example: heading 350 and bearing 10 give (10 − 350 + 360) % 360 = 20, which is
            // ahead. Bearing 200 gives 210, which is filtered out.
            val rel = relBearing(heading, item)
            return rel <= 45.0 || rel >= 315.0
        }

        // Arrow prefix shown in the row so driver knows which side
        private fun dirArrow(isDriving: Boolean, heading: Double, item: HazardItem): String {
            // A stopped car gets no arrow, so the row text starts directly with the subtitle.
            if (!isDriving) return ""
            val rel = relBearing(heading, item)
            return when {
                // The bands are within 22.5° either side for straight on, 22.5–67.5° for
                // ahead-right and 292.5–337.5° for ahead-left. Example: heading 10 and bearing 330
                // give rel 320, so the arrow is "↖ ".
                rel <= 22.5 || rel >= 337.5 -> "↑ "
                rel <= 67.5                 -> "↗ "
                rel >= 292.5                -> "↖ "
                else                        -> "↑ "
            }
        }
    }

    /**
     * id keys alertCooldowns, proximityCooldowns and minDistanceSeen. distanceMeters and bearing
     * are measured from the fix used for the load that built the item. speedLimit and radarType
     * are filled only for radars.
     */
    data class HazardItem(
        val id: String,
        val title: String,
        val subtitle: String,
        val distanceMeters: Double,
        val bearing: Double,
        val isWarning: Boolean,
        val isRadar: Boolean,
        val speedLimit: Int? = null,
        val radarType: RadarType? = null
    )

    /**
     * repository and httpClient are internal so that the extension functions in this package
     * (quick reports, Overpass fetch) can use them.
     */
    internal val repository = DorvalioRepository(carContext)
    private val settings = SettingsRepository(carContext)
    /**
     * Running on Main lets loadData change fields and call invalidate directly. SupervisorJob
     * keeps one failed child, such as a road lookup, from cancelling its siblings such as the
     * refresh loop.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * This client is shared by the Overpass and Nominatim requests. The read timeout is longer
     * than the 12 s server timeout in the Overpass query.
     */
    internal val httpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    /**
     * Holds the last successful result, already sorted. A failed load leaves it untouched.
     */
    private var hazards: List<HazardItem> = emptyList()
    /**
     * Starts true, so the very first template shows the spinner instead of an empty list.
     */
    private var isLoading = true
    private var errorMsg: String? = null
    private var currentSpeedKmh: Int = 0
    /**
     * Set only in loadData. onGetTemplate reads it as is, even after roadSpeedLimit has changed
     * since that load.
     */
    private var isOverSpeed = false
    /**
     * Written only through applyRoadData. A null half of a fetched pair clears the earlier value
     * and does not keep it.
     */
    internal var roadSpeedLimit: Int? = null
    internal var roadName: String? = null
    private var hasGps = false
    /**
     * Counts consecutive loads with no fix and no hazards. It goes back to 0 as soon as a fix
     * appears.
     */
    private var noGpsRetries = 0
    /**
     * Used by three code paths: the fast poll interval, the number of polls loadData waits before
     * using fallback coordinates, and the loading title.
     */
    private val GPS_FALLBACK_RETRIES = 4

    // Toast alert cooldowns by hazard ID
    private val alertCooldowns = mutableMapOf<String, Long>()
    private val ALERT_COOLDOWN_MS = 3 * 60_000L // 3 minutes

    // Proximity "did you see it?" — shown when user has passed a hazard
    private val proximityCooldowns = mutableMapOf<String, Long>()
    private val PROXIMITY_COOLDOWN_MS = 10 * 60_000L
    /**
     * Once set, it stays until the banner row is tapped. While it is non-null, loadData does not
     * look for a new candidate.
     */
    private var confirmCandidate: HazardItem? = null

    // Pass detection: a hazard counts as passed once it came within PASS_THRESHOLD_M
    // and the distance then grew by more than RECEDE_BUFFER_M
    private val minDistanceSeen = mutableMapOf<String, Double>()
    private val PASS_THRESHOLD_M = 150.0
    private val RECEDE_BUFFER_M  = 50.0

    /**
     * NaN means no road lookup has started yet or the last one failed. Either case makes the next
     * load with a fix start a lookup.
     */
    private var lastRoadFetchLat = Double.NaN
    private var lastRoadFetchLng = Double.NaN

    /**
     * Cancelling scope on destroy stops the refresh loop, any running loads and road lookups, and
     * any pending quick reports.
     */
    init {
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) { scope.cancel() }
        })
        startRefreshLoop()
    }

    /**
     * Each loop pass waits for loadData to finish before choosing the delay, so the interval
     * reflects the state that load just produced. Loads started by buttons can still run at the
     * same time as the loop.
     */
    private fun startRefreshLoop() {
        scope.launch {
            while (isActive) {
                loadData()
                // Adaptive refresh: wait for GPS first, then faster when something is close
                val interval = when {
                    // The fast 3 s poll lasts only while there is no fix and fewer than
                    // GPS_FALLBACK_RETRIES failed polls have happened.
                    !hasGps && noGpsRetries < GPS_FALLBACK_RETRIES -> 3_000L
                    hazards.any { it.isWarning }                   -> 5_000L
                    else                                           -> 15_000L
                }
                delay(interval)
            }
        }
    }

    /**
     * Reads the fix, may start a road lookup, fetches radars and patrols, rebuilds hazards, then
     * updates alerts and pass detection. It ends with invalidate() on every path except the early
     * return while waiting for GPS.
     */
    internal suspend fun loadData() {
        val location = LocationTracker.location
        // Location speed is in m/s. Example: 13.9 m/s × 3.6 = 50.04, truncated to 50 km/h.
        currentSpeedKmh = location?.let { (it.speed * 3.6f).toInt() } ?: 0
        hasGps = location != null

        // Use real GPS when available; fall back to Sarajevo after a few retries
        // so the screen doesn't hang on "Tražim GPS" indefinitely on emulators/indoors
        if (location == null && hazards.isEmpty()) {
            // The pre-increment means the first four polls with no fix return early with the
            // spinner. The fifth finds noGpsRetries = 5 and falls through to the fallback
            // coordinates.
            if (++noGpsRetries <= GPS_FALLBACK_RETRIES) {
                isLoading = true; invalidate(); return
            }
            // fall through with Sarajevo coords after retries exhausted
        } else if (location != null) {
            noGpsRetries = 0
        }

        // Without a fix these fallback coordinates are used, both after the retries run out and
        // when earlier hazards already exist.
        val lat = location?.latitude ?: 43.8563
        val lng = location?.longitude ?: 18.4131

        // Only a load with nothing to show switches on the spinner. Later loads refresh quietly so
        // the existing list stays visible.
        if (hazards.isEmpty()) {
            isLoading = true
            invalidate()
        }

        if (location != null) {
            // A lookup starts on the first fix, or after moving more than 80 m from where the last
            // lookup started. The coordinates are stored before launching so that loop passes
            // during a slow lookup do not start another.
            if (lastRoadFetchLat.isNaN() || haversineMeters(lat, lng, lastRoadFetchLat, lastRoadFetchLng) > 80.0) {
                lastRoadFetchLat = lat
                lastRoadFetchLng = lng
                // The lookup is not awaited here. Its result reaches the screen later through
                // applyRoadData.
                scope.launch(Dispatchers.IO) {
                    fetchRoadData(lat, lng)
                }
            }
        }

        try {
            // Both requests start before either is awaited, so they run in parallel.
            val radarsDeferred  = scope.async(Dispatchers.IO) { repository.getRadars(lat, lng, 50000) }
            val patrolsDeferred = scope.async(Dispatchers.IO) { repository.getPatrols(lat, lng, 50000) }

            val items = mutableListOf<HazardItem>()

            val radars = radarsDeferred.await()
            // The repository answers an unreachable server with an Error, not an exception.
            if (radars is Result.Error) throw IllegalStateException(radars.message)
            // The title joins the type label, the distance and an optional limit. The subtitle
            // falls back to the confirmation count when there is no description. The warning
            // distance comes from settings for each radar type.
            if (radars is Result.Success) {
                radars.data.forEach { r ->
                    val dist = haversineMeters(lat, lng, r.latitude, r.longitude)
                    val warnDist = settings.getWarningDistance(r.type)
                    val speedStr = r.speedLimit?.let { " · $it km/h" } ?: ""
                    items.add(HazardItem(
                        id = r.id,
                        title = "${radarTypeLabel(r.type)}  ${formatDistance(dist)}$speedStr",
                        subtitle = r.description?.takeIf { it.isNotBlank() } ?: "Potvrde: ${r.confirmations}",
                        distanceMeters = dist,
                        bearing = bearingTo(lat, lng, r.latitude, r.longitude),
                        isWarning = dist <= warnDist,
                        isRadar = true,
                        speedLimit = r.speedLimit,
                        radarType = r.type
                    ))
                }
            }

            val patrols = patrolsDeferred.await()
            // A patrol Error is ignored instead of thrown, so radars alone can still fill the
            // list.
            if (patrols is Result.Success) {
                patrols.data.forEach { p ->
                    val dist = haversineMeters(lat, lng, p.latitude, p.longitude)
                    // Every patrol uses the same warning distance, while radars use one per type.
                    val warnDist = settings.getPatrolWarningDistance()
                    items.add(HazardItem(
                        id = p.id,
                        title = "Policijska patrola  ${formatDistance(dist)}",
                        subtitle = p.description?.takeIf { it.isNotBlank() } ?: "Potvrde: ${p.confirmations}",
                        distanceMeters = dist,
                        bearing = bearingTo(lat, lng, p.latitude, p.longitude),
                        isWarning = dist <= warnDist,
                        isRadar = false
                    ))
                }
            }

            // Example: a warning at 900 m sorts above a non-warning at 300 m. Two warnings at 400
            // m and 200 m end up in the order 200, 400.
            hazards = items.sortedWith(DistanceTieBreakComparator(WarningFirstComparator()))
            // A radar limit within 500 m overrides the road limit. Because the list is sorted, a
            // warning radar is picked before any non-warning one. Example: road limit 80, radar at
            // 300 m with 60, speed 70 gives isOverSpeed = true.
            val radarLimit = hazards.firstOrNull { it.isRadar && it.speedLimit != null && it.distanceMeters < 500 }?.speedLimit
            val activeLimit = radarLimit ?: roadSpeedLimit
            isOverSpeed = activeLimit != null && currentSpeedKmh > activeLimit

            // Fire a toast for any warning that hasn't been alerted yet or whose cooldown expired
            val now = System.currentTimeMillis()
            // A hazard seen for the first time has no entry and counts as last alerted at 0, so it
            // always toasts. After that it toasts at most once per ALERT_COOLDOWN_MS.
            hazards.filter { it.isWarning }.forEach { item ->
                val lastAlerted = alertCooldowns[item.id] ?: 0L
                if (now - lastAlerted > ALERT_COOLDOWN_MS) {
                    alertCooldowns[item.id] = now
                    CarToast.makeText(carContext, "⚠  ${item.title}", CarToast.LENGTH_LONG).show()
                }
            }

            // Track minimum distance seen for each hazard
            hazards.forEach { h ->
                val prev = minDistanceSeen[h.id]
                // The smallest distance ever seen is kept for each id. An entry is removed only
                // when that hazard becomes the confirm candidate.
                if (prev == null || h.distanceMeters < prev) minDistanceSeen[h.id] = h.distanceMeters
            }
            // Only look for a new candidate if we're not already ready to show one
            if (confirmCandidate == null) {
                // Example: closest approach 120 m (< 150), current 180 m (> 120 + 50), no prompt
                // in the last 10 minutes, so it becomes the candidate. Picking it stamps the
                // cooldown and clears its minimum, so the same pass is not detected again.
                confirmCandidate = hazards.firstOrNull { h ->
                    val minDist = minDistanceSeen[h.id] ?: Double.MAX_VALUE
                    minDist < PASS_THRESHOLD_M &&
                        h.distanceMeters > minDist + RECEDE_BUFFER_M &&
                        (proximityCooldowns[h.id] ?: 0L) < now - PROXIMITY_COOLDOWN_MS
                }?.also { proximityCooldowns[it.id] = now; minDistanceSeen.remove(it.id) }
            }

            // Runs only on success, so an old error message goes away once data loads.
            errorMsg = null
        } catch (e: Exception) {
            // Keep showing last good data — never blank out on a transient failure
            if (hazards.isEmpty()) errorMsg = "Greška veze — provjeri internet"
        } finally {
            // Runs on both success and failure, so the spinner always clears after a fetch
            // attempt.
            isLoading = false
            invalidate()
        }
    }

    /**
     * Tries Overpass first and Nominatim only when Overpass returns null.
     */
    private suspend fun fetchRoadData(lat: Double, lng: Double) {
        val result = tryOverpass(lat, lng)
            ?: tryNominatim(lat, lng)

        if (result == null) {
            // Both sources failed — reset so the next location update retries instead of
            // waiting 80m for a fresh movement trigger
            lastRoadFetchLat = Double.NaN
            lastRoadFetchLng = Double.NaN
            return
        }

        // Switches to Main because applyRoadData changes fields read by onGetTemplate and calls
        // invalidate.
        withContext(Dispatchers.Main) { applyRoadData(result) }
    }

    /**
     * Asks for up to 10 ways tagged highway within 100 m of the point, with their tags and
     * centres.
     */
    private suspend fun tryOverpass(lat: Double, lng: Double): Pair<Int?, String?>? {
        val query = URLEncoder.encode(
            "[out:json][timeout:12];\n" +
            "way(around:100,$lat,$lng)[highway];\n" +
            "out tags center 10;",
            "UTF-8"
        )
        // Mirrors are tried in order. A null body, a missing elements array, no usable road or any
        // exception moves on to the next mirror.
        for (mirror in AppPreferences.getOverpassUrls()) {
            try {
                val body = withContext(Dispatchers.IO) { fetchOverpassBody(mirror, query) } ?: continue
                val elements = JsonParser.parseString(body).asJsonObject
                    .get("elements")?.asJsonArray ?: continue
                // The first mirror that yields a usable road ends the search.
                parseRoadElements(elements)?.let { return it }
            } catch (e: Exception) { continue }
        }
        return null
    }

    /**
     * Uses reverse geocoding at zoom 17 with extratags, which supplies the highway, maxspeed and
     * ref tags beside the address.
     */
    private suspend fun tryNominatim(lat: Double, lng: Double): Pair<Int?, String?>? {
        return try {
            val url = AppPreferences.getNominatimUrl() + "reverse" +
                "?lat=$lat&lon=$lng&format=json&zoom=17&extratags=1"
            val body = withContext(Dispatchers.IO) {
                val req = Request.Builder()
                    .url(url)
                    .header("User-Agent", "Dorvalio/1.0 (dev@mail.example)")
                    .build()
                httpClient.newCall(req).execute().use { it.body?.string() }
            } ?: return null

            val json = JsonParser.parseString(body).asJsonObject
            val ext  = json.get("extratags")?.asJsonObject
            val addr = json.get("address")?.asJsonObject

            val highway  = ext?.get("highway")?.asString
            val maxspeed = ext?.get("maxspeed")?.asString?.trim()
            val ref      = ext?.get("ref")?.asString?.trim()
            val street   = addr?.get("road")?.asString?.trim()

            // An explicit maxspeed wins. If it cannot be parsed, the result is null and the
            // highway default is not used. Any limit outside 10..200 is dropped.
            val limit = when {
                maxspeed != null -> parseMaxspeed(maxspeed)
                highway  != null -> defaultLimit(highway)
                else             -> null
            }?.takeIf { it in 10..200 }

            // A ref is preferred when it is at most 10 characters. Otherwise the street name is
            // used.
            val name = if (ref != null && ref.length <= 10) ref else street
            // Returns null only when neither a limit nor a name was found, which lets
            // fetchRoadData treat it as a failure.
            if (limit != null || name != null) Pair(limit, name) else null
        } catch (e: Exception) { null }
    }

    /**
     * Collects every recognised road and returns the highest-priority one as a limit/name pair, or
     * null when none qualify.
     */
    private fun parseRoadElements(elements: JsonArray): Pair<Int?, String?>? {
        val ways = buildList {
            for (i in 0 until elements.size()) {
                val tags = elements[i].asJsonObject.get("tags")?.asJsonObject ?: continue
                val hw   = tags.get("highway")?.asString ?: continue
                val priority = roadPriority(hw)
                // Footways, cycleways and any other type not listed in roadPriority are skipped.
                if (priority == 99) continue
                val rawMax = tags.get("maxspeed")?.asString?.trim()
                // Follows the same rule as Nominatim: a present but unparseable maxspeed gives no
                // limit.
                val limit  = if (rawMax != null) parseMaxspeed(rawMax) else defaultLimit(hw)
                val rawRef  = tags.get("ref")?.asString?.trim()
                val rawName = tags.get("name")?.asString?.trim()
                val name    = if (rawRef != null && rawRef.length <= 10) rawRef else rawName
                add(Road(priority, limit?.takeIf { it in 10..200 }, name))
            }
        }
        if (ways.isEmpty()) return null
        // minByOrNull keeps the first road with the lowest priority. The !! cannot fail because an
        // empty list has already returned. Example: residential (11) next to primary (2) picks
        // primary.
        val best = ways.minByOrNull { it.priority }!!
        return Pair(best.limit, best.name)
    }

    /**
     * Examples: "30 mph" gives 30 × 1.609 = 48.27, so 48. "XX:urban" gives 50. "50" gives 50.
     * "none" has no digits, so null.
     */
    private fun parseMaxspeed(raw: String): Int? {
        val s = raw.lowercase()
        return when {
            s.contains("mph") -> s.replace(Regex("[^0-9]"), "").toIntOrNull()?.let { (it * 1.609).toInt() }
            s.contains(":")   -> when (s.substringAfter(":")) {
                "urban" -> 50; "rural" -> 90; "motorway" -> 130; "living_street" -> 20; else -> null
            }
            else -> s.replace(Regex("[^0-9]"), "").toIntOrNull()
        }
    }

    /**
     * Limits assumed for a road type when its way has no maxspeed tag. Types not listed give null.
     */
    private fun defaultLimit(hw: String) = when (hw) {
        "motorway"       -> 130
        "motorway_link"  -> 130
        "trunk"          -> 100
        "trunk_link"     -> 100
        "primary"        -> 90
        "primary_link"   -> 90
        "secondary"      -> 90
        "secondary_link" -> 90
        "tertiary"       -> 90
        "tertiary_link"  -> 90
        "unclassified"   -> 90
        "residential"    -> 50
        "living_street"  -> 20
        else             -> null
    }

    /**
     * The location is read once at tap time. With no fix the user only gets a toast and nothing is
     * sent.
     */
    private fun quickAdd(type: RadarType) {
        val loc = LocationTracker.location ?: run {
            CarToast.makeText(carContext, "GPS nije dostupan", CarToast.LENGTH_SHORT).show()
            return
        }
        scope.launch { quickAddRadarAction(type, loc) }
    }

    private fun quickAddPatrol() {
        val loc = LocationTracker.location ?: run {
            CarToast.makeText(carContext, "GPS nije dostupan", CarToast.LENGTH_SHORT).show()
            return
        }
        scope.launch { quickAddPatrolAction(loc) }
    }

    /**
     * Chooses in order: the spinner while isLoading, the error message when errorMsg is set,
     * otherwise the hazard list.
     */
    override fun onGetTemplate(): Template {
        if (isLoading) {
            return ListTemplate.Builder()
                .setHeader(Header.Builder()
                    .setTitle(if (!hasGps && noGpsRetries <= GPS_FALLBACK_RETRIES) "Dorvalio — Tražim GPS..." else "Dorvalio — Učitavam...")
                    .setStartHeaderAction(Action.APP_ICON).build())
                .setLoading(true).build()
        }

        // The retry button reloads through reloadAfterTemplate. The refresh loop keeps running alongside it.
        errorMsg?.let { msg ->
            return MessageTemplate.Builder(msg)
                .setHeader(Header.Builder()
                    .setTitle("Dorvalio")
                    .setStartHeaderAction(Action.APP_ICON).build())
                .addAction(Action.Builder()
                    .setTitle("Pokušaj ponovo")
                    .setBackgroundColor(COLOR_BLUE)
                    .setOnClickListener { scope.launch { reloadAfterTemplate() } }.build())
                .build()
        }

        // The strip takes at most two actions with one title, so the quick reports are rows at the list's end.
        val strip = ActionStrip.Builder()
            .addAction(Action.Builder().setTitle("↻")
                .setOnClickListener { scope.launch { reloadAfterActionStrip() } }.build())
            .build()

        // Uses the same rule as loadData, but reads roadSpeedLimit as it is now, while isOverSpeed
        // is still the value from the last load.
        val radarLimit  = hazards.firstOrNull { it.isRadar && it.speedLimit != null && it.distanceMeters < 500 }?.speedLimit
        val activeLimit = radarLimit ?: roadSpeedLimit
        val warnings    = hazards.filter { it.isWarning }
        // Example: speed 62, limit 50 and over the limit, road "A1" gives "62 km/h  ·  ⛔ Ogr. 50
        // km/h  ·  A1". The count fallbacks appear only when the fix shows no speed, no limit and
        // no road name.
        val title = buildString {
            if (!hasGps) {
                append("Dorvalio  ·  GPS nedostupan")
            } else {
                if (currentSpeedKmh > 0) append("$currentSpeedKmh km/h")
                if (activeLimit != null) {
                    if (isNotEmpty()) append("  ·  ")
                    append(if (isOverSpeed) "⛔ Ogr. $activeLimit km/h" else "Ogr. $activeLimit km/h")
                }
                roadName?.let { if (isNotEmpty()) append("  ·  "); append(it) }
                if (isEmpty()) append(when {
                    warnings.isNotEmpty() -> "Dorvalio  ·  ${warnings.size} upozorenja"
                    hazards.isNotEmpty()  -> "Dorvalio  ·  ${hazards.size} u blizini"
                    else                  -> "Dorvalio"
                })
            }
        }

        // The 0.0 default matters little in practice: without a fix the speed is 0, so isDriving
        // is false and the heading is ignored.
        val heading   = LocationTracker.location?.bearing?.toDouble() ?: 0.0
        val isDriving = currentSpeedKmh >= 10

        // Non-warning items within 2 km; while driving only those ahead
        val forwardItems = hazards.filter {
            !it.isWarning && it.distanceMeters <= 2000.0 && isAhead(isDriving, heading, it)
        }

        val listBuilder = ItemList.Builder()

        // Proximity confirmation banner — shown when user just passed a hazard
        confirmCandidate?.let { confirmedItem ->
            listBuilder.addItem(Row.Builder()
                .setTitle("❓  Jesi li vidio: ${confirmedItem.title}?")
                .addText(coloredText("Upravo si prošao — potvrdi ili prijavi", COLOR_ORANGE))
                .setOnClickListener {
                    // Stamping the cooldown and clearing the candidate lets a later load choose
                    // another passed hazard.
                    proximityCooldowns[confirmedItem.id] = System.currentTimeMillis()
                    confirmCandidate = null
                    screenManager.push(HazardDetailCarScreen(
                        carContext, confirmedItem.id, confirmedItem.isRadar,
                        confirmedItem.title, confirmedItem.subtitle
                    ))
                }.build())
        }

        // The all-clear row appears only when there are no warnings, no forward items and no
        // banner.
        if (warnings.isEmpty() && forwardItems.isEmpty() && confirmCandidate == null) {
            // The all-clear text changes depending on whether a fix is available.
            listBuilder.addItem(Row.Builder().setTitle(
                if (hasGps) "✅  Čisto — nema upozorenja ispred"
                else "Nema podataka — GPS nije aktivan"
            ).build())
        } else {
            // A warning's label turns red only while over the speed limit and when that hazard
            // carries its own limit.
            warnings.forEach { item ->
                val label = coloredText(item.subtitle,
                    if (isOverSpeed && item.speedLimit != null) COLOR_RED else COLOR_ORANGE)
                listBuilder.addItem(Row.Builder()
                    .setTitle("⚠  ${item.title}")
                    .addText(label)
                    .setOnClickListener {
                        screenManager.push(HazardDetailCarScreen(carContext, item.id, item.isRadar, item.title, item.subtitle))
                    }.build())
            }
            // Forward rows show the direction arrow only while driving.
            forwardItems.forEach { item ->
                val arrow = dirArrow(isDriving, heading, item)
                // Only the direction arrow is colored; it leads the row's text, since titles take no colour.
                val label = SpannableString("$arrow${item.subtitle}")
                // When stationary the arrow is empty, so no zero-length span is set.
                if (arrow.isNotEmpty()) {
                    label.setSpan(ForegroundCarColorSpan.create(COLOR_BLUE), 0, arrow.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                listBuilder.addItem(Row.Builder()
                    .setTitle(item.title)
                    .addText(label)
                    .setOnClickListener {
                        screenManager.push(HazardDetailCarScreen(carContext, item.id, item.isRadar, item.title, item.subtitle))
                    }.build())
            }
        }
        // The three quick-report rows are always added at the end, including under the all-clear
        // row.
        listBuilder.addItem(Row.Builder().setTitle("👮 Prijavi patrolu")
            .setOnClickListener { quickAddPatrol() }.build())
        listBuilder.addItem(Row.Builder().setTitle("📷 Prijavi radar")
            .setOnClickListener { quickAdd(RadarType.MOBILE) }.build())
        listBuilder.addItem(Row.Builder().setTitle("🚧 Prijavi radove")
            .setOnClickListener { quickAdd(RadarType.ROAD_WORKS) }.build())

        return ListTemplate.Builder()
            .setHeader(Header.Builder().setTitle(title)
                .setStartHeaderAction(Action.APP_ICON).build())
            .setSingleList(listBuilder.build())
            .setActionStrip(strip)
            .build()
    }

}
