// STAND-IN SERVER: not the app's real backend. A local replacement for the outside servers the app talks to
// (its REST API and WebSocket, Overpass, Nominatim, an OSRM-style router and OSM tiles), written from the app's
// callers and computing every answer from what it was sent and from StandInData. For tests and local runs only.
package com.dorvalio.stubs

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.net.InetAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.time.Instant
import java.time.ZoneId
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy

class User(val id: String, var username: String, var phone: String, var passwordHash: String) {
    var isAdmin = false
    var radarsAdded = 0
    var patrolsAdded = 0
    var plan = "free"
    var planExpiresMs: Long? = null
    var company: String? = null
    var distanceKm = 0.0
    var drivingMinutes = 0.0
    var trips = 0
    var warnings = 0
    var maxSpeedKmh = 0f
    var lastActiveMs: Long? = null
    var lat: Double? = null
    var lng: Double? = null
    var lastSeenMs: Long? = null
}

/** A radar (type set) or a patrol (type null). Voters are user ids, or device ids for signed-out callers. */
class Item(val id: String, var type: String?, val lat: Double, val lng: Double, var speedLimit: Int?,
           val direction: Double?, var description: String?, val ownerId: String?, val createdMs: Long, var expiresMs: Long?) {
    var confirmations = 0
    var reports = 0
    var isActive = true
    var isVerified = false
    val confirmedBy = mutableSetOf<String>()
    val reportedBy = mutableSetOf<String>()
    val votes = linkedMapOf<String, String>()
    val isPatrol get() = type == null
}

class CommentRec(val _id: String, val radarId: String, val userId: String, val username: String, val text: String, val createdAt: String)
class SubscriptionRequestRec(val userId: String, val username: String, val plan: String, val message: String, val createdAt: String)
class LoggedRequest(val method: String, val path: String, val query: String?, val body: String, val token: String?)

class StandIn private constructor() {
    private val server = MockWebServer()
    private val lock = Any()
    private val gson = GsonBuilder().serializeNulls().create()

    val port: Int get() = server.port
    val baseUrl: String get() = "http://127.0.0.1:$port/"
    val webSocketUrl: String get() = "ws://127.0.0.1:$port/ws"
    val overpassUrl: String get() = "${baseUrl}overpass/interpreter"
    val nominatimUrl: String get() = "${baseUrl}nominatim/"
    val routerUrl: String get() = "${baseUrl}router/"
    val tileUrl: String get() = "${baseUrl}tiles/"

    /** The stand-in's time; tests may replace it to let patrols and temporary radars expire. */
    @Volatile var clock: () -> Long = System::currentTimeMillis

    private val users = linkedMapOf<String, User>()
    private val tokens = hashMapOf<String, String>()
    private val items = linkedMapOf<String, Item>()
    private val commentList = mutableListOf<CommentRec>()
    private val heatLog = mutableListOf<Triple<Double, Double, Long>>()
    private val subRequests = mutableListOf<SubscriptionRequestRec>()
    private var ads: Map<String, Any?>? = null
    private val sockets = linkedMapOf<WebSocket, String?>()
    private var nextId = 1

    /** What reached the server, for tests to inspect. */
    val requests = CopyOnWriteArrayList<LoggedRequest>()
    val wsMessages = CopyOnWriteArrayList<String>()
    val radars: List<Item> get() = synchronized(lock) { items.values.filter { !it.isPatrol } }
    val patrols: List<Item> get() = synchronized(lock) { items.values.filter { it.isPatrol } }
    val comments: List<CommentRec> get() = synchronized(lock) { commentList.toList() }
    val subscriptionRequests: List<SubscriptionRequestRec> get() = synchronized(lock) { subRequests.toList() }
    val onlineCount: Int get() = synchronized(lock) { sockets.size }
    fun user(username: String): User? = synchronized(lock) { byName(username) }

    /** While true every connection is dropped at once, as an unreachable server does. */
    @Volatile var down = false

    /** While set, every tile is answered with this status, as a tile server that limits or refuses does. */
    @Volatile var tileStatus: Int? = null

    /** Clears all stored data; open sockets stay connected but unidentified. */
    fun reset() = synchronized(lock) {
        down = false; tileStatus = null
        users.clear(); tokens.clear(); items.clear(); commentList.clear(); heatLog.clear(); subRequests.clear()
        ads = null; clock = System::currentTimeMillis; requests.clear(); wsMessages.clear()
        sockets.keys.forEach { sockets[it] = null }
    }

    /** The only way a plan is set: a test (or the runner) calls this. Business users share a fleet by company. */
    fun grantPlan(username: String, plan: String, company: String? = null, days: Int = 30) = synchronized(lock) {
        val u = byName(username) ?: error("no user $username")
        u.plan = plan.lowercase(); u.company = company; u.planExpiresMs = clock() + days * DAY_MS
    }

    fun makeAdmin(username: String) = synchronized(lock) { (byName(username) ?: error("no user $username")).isAdmin = true }

    fun setAds(enabled: Boolean, bannerId: String? = null, interstitialId: String? = null, provider: String = "admob") =
        synchronized(lock) { ads = mapOf("enabled" to enabled, "provider" to provider, "bannerId" to bannerId, "interstitialId" to interstitialId) }

    /** Registers a user directly and returns a token for it. */
    fun createUser(username: String, password: String, phone: String = ""): String = synchronized(lock) {
        val u = User("u${nextId++}", username, phone, hash(password)).also { users[it.id] = it }
        issueToken(u)
    }

    /** Sends {type, data} to every open socket. */
    fun broadcast(type: String, data: Any?) = synchronized(lock) {
        val text = gson.toJson(mapOf("type" to type, "data" to data))
        sockets.keys.forEach { it.send(text) }
    }

    /** Closes every open socket cleanly, as a server going down for a restart does. */
    fun closeSockets() = synchronized(lock) { sockets.keys.toList().forEach { it.close(1001, "restart") } }

    fun shutdown() = server.shutdown()

    // ── Dispatch ────────────────────────────────────────────────────────────────────────────────
    private fun dispatch(req: RecordedRequest): MockResponse {
        val url = req.requestUrl ?: return fail(400, "bad request")
        val body = req.body.readUtf8()
        val token = req.getHeader("Authorization")?.removePrefix("Bearer")?.trim()
        requests += LoggedRequest(req.method ?: "", url.encodedPath, url.encodedQuery, body, token)
        val segs = url.pathSegments.filter { it.isNotEmpty() }
        if (segs == listOf("ws")) return MockResponse().withWebSocketUpgrade(SocketListener())
        return try {
            synchronized(lock) {
                when (segs.firstOrNull()) {
                    "api" -> Exchange(req, segs.drop(1), body, token).route()
                    "overpass" -> overpass(if (req.method == "POST") formValue(body, "data") else url.queryParameter("data"))
                    "nominatim" -> nominatim(segs.getOrNull(1), url::queryParameter)
                    "router" -> router(segs.drop(1))
                    "tiles" -> tile(segs.drop(1))
                    else -> fail(404, "Nepoznata adresa ${url.encodedPath}")
                }
            }
        } catch (e: IllegalArgumentException) {
            fail(400, e.message ?: "Neispravan zahtjev")
        }
    }

    private inner class Exchange(val req: RecordedRequest, val segs: List<String>, bodyText: String, token: String?) {
        val json: JsonObject = runCatching { JsonParser.parseString(bodyText).asJsonObject }.getOrNull() ?: JsonObject()
        val user: User? = token?.let { tokens[it] }?.let { users[it] }
        val voter: String = user?.id ?: req.getHeader("X-Device-ID") ?: "anonymous"
        var id = ""

        /** Matches a method and a pattern such as "radars/{id}/confirm"; the {id} segment is captured in id. */
        fun on(method: String, pattern: String): Boolean {
            val ps = pattern.split("/")
            if (req.method != method || ps.size != segs.size) return false
            if (ps.indices.any { ps[it] != "{id}" && ps[it] != segs[it] }) return false
            id = ps.indices.firstOrNull { ps[it] == "{id}" }?.let { segs[it] } ?: ""
            return true
        }
        fun str(name: String): String? = json.get(name)?.takeUnless { it.isJsonNull }?.asString
        fun num(name: String): Double? = json.get(name)?.takeUnless { it.isJsonNull }?.asDouble
        fun bool(name: String): Boolean? = json.get(name)?.takeUnless { it.isJsonNull }?.asBoolean
        fun q(name: String, default: Double? = null): Double = req.requestUrl!!.queryParameter(name)?.toDoubleOrNull()
            ?: default ?: throw IllegalArgumentException("Nedostaje parametar $name")

        fun route(): MockResponse = when {
            on("POST", "auth/register") -> register(this)
            on("POST", "auth/login") -> login(this)
            on("GET", "radars") -> ok(near(false, q("lat"), q("lng"), q("radius", 50_000.0)).map(::radarJson))
            on("GET", "patrols") -> ok(near(true, q("lat"), q("lng"), q("radius", 50_000.0)).map(::patrolJson))
            on("GET", "patrols/recent-expired") -> ok(recentExpired(q("lat"), q("lng")).map(::patrolJson))
            on("POST", "radars") -> createItem(this, radar = true)
            on("POST", "patrols") -> createItem(this, radar = false)
            on("POST", "radars/{id}/confirm") || on("POST", "patrols/{id}/confirm") -> confirm(this, segs[0] == "patrols")
            on("POST", "radars/{id}/report") || on("POST", "patrols/{id}/report") -> report(this, segs[0] == "patrols")
            on("POST", "radars/{id}/vote-type") -> voteType(this)
            on("GET", "radars/{id}/comments") -> find(id, false)?.let { r -> ok(commentList.filter { it.radarId == r.id }.asReversed()) } ?: notFound()
            on("POST", "radars/{id}/comments") -> addComment(this)
            on("GET", "parking") -> ok(StandInData.parking)
            on("GET", "leaderboard") -> ok(users.values.sortedWith(compareByDescending<User> { it.radarsAdded + it.patrolsAdded }
                .thenByDescending { it.distanceKm }).take(50).map(::statsJson))
            on("GET", "ads/config") -> ok(ads ?: mapOf("enabled" to false, "provider" to "admob", "bannerId" to null, "interstitialId" to null))
            on("GET", "heatmap") -> ok(heatmap(q("swLat"), q("swLng"), q("neLat"), q("neLng"), req.requestUrl!!.queryParameter("timeFilter")))
            user == null -> fail(401, "Prijava je potrebna")
            on("GET", "auth/me") -> ok(userJson(user))
            on("GET", "auth/subscription") -> ok(subscriptionJson(user))
            on("PATCH", "auth/profile") -> updateProfile(this, user)
            on("DELETE", "auth/account") -> deleteAccount(this, user)
            on("GET", "stats/me") -> ok(statsJson(user))
            on("POST", "stats/sync") -> syncStats(this, user)
            on("POST", "subscription-requests") -> subscriptionRequest(this, user)
            on("DELETE", "radars/{id}") -> deleteItem(id, false, user.isAdmin || find(id, false)?.ownerId == user.id)
            segs.firstOrNull() == "business" && !isBusiness(user) -> fail(403, "Potreban je Business paket")
            on("GET", "business/fleet") -> ok(fleetOf(user).map { fleetMemberJson(it, it == user) })
            on("GET", "business/reports") -> ok(fleetOf(user).map(::fleetReportJson))
            segs.firstOrNull() == "admin" && !user.isAdmin -> fail(403, "Samo za administratore")
            on("GET", "admin/online") -> ok(mapOf("onlineUsers" to sockets.size))
            on("PATCH", "admin/radars/{id}") -> adminUpdate(this)
            on("DELETE", "admin/radars/{id}") -> deleteItem(id, false, true)
            on("DELETE", "admin/patrols/{id}") -> deleteItem(id, true, true)
            else -> fail(404, "Nepoznata adresa ${req.method} api/${segs.joinToString("/")}")
        }
    }

    // ── Auth and profile ────────────────────────────────────────────────────────────────────────
    private fun register(c: Exchange): MockResponse {
        val username = c.str("username")?.trim().orEmpty()
        val password = c.str("password").orEmpty()
        if (username.isEmpty() || password.isEmpty()) return fail(400, "Korisničko ime i lozinka su obavezni")
        if (byName(username) != null) return fail(409, "Korisničko ime je zauzeto")
        val u = User("u${nextId++}", username, c.str("phone")?.trim().orEmpty(), hash(password)).also { users[it.id] = it }
        return ok(mapOf("token" to issueToken(u), "user" to userJson(u)), 201)
    }

    /** The sign-in name may be sent as login, username or phone. */
    private fun login(c: Exchange): MockResponse {
        val name = (c.str("login") ?: c.str("username") ?: c.str("phone"))?.trim().orEmpty()
        val u = users.values.firstOrNull { it.username.equals(name, true) || (it.phone.isNotEmpty() && it.phone == name) }
        if (u == null || u.passwordHash != hash(c.str("password").orEmpty())) return fail(401, "Pogrešno korisničko ime ili lozinka")
        return ok(mapOf("token" to issueToken(u), "user" to userJson(u)))
    }

    private fun updateProfile(c: Exchange, u: User): MockResponse {
        val newPassword = c.str("newPassword")
        if (newPassword != null && hash(c.str("currentPassword").orEmpty()) != u.passwordHash) return fail(403, "Pogrešna trenutna lozinka")
        if (newPassword?.isEmpty() == true) return fail(400, "Nova lozinka je prazna")
        c.str("username")?.trim()?.let { name ->
            if (name.isEmpty()) return fail(400, "Korisničko ime je obavezno")
            if (byName(name)?.let { it != u } == true) return fail(409, "Korisničko ime je zauzeto")
            u.username = name
        }
        c.str("phone")?.let { u.phone = it.trim() }
        newPassword?.let { u.passwordHash = hash(it) }
        return ok(userJson(u))
    }

    private fun deleteAccount(c: Exchange, u: User): MockResponse {
        if (hash(c.str("password").orEmpty()) != u.passwordHash) return fail(403, "Pogrešna lozinka")
        users.remove(u.id)
        tokens.values.removeAll { it == u.id }
        sockets.keys.filter { sockets[it] == u.id }.forEach { sockets[it] = null }
        return ok(null)
    }

    private fun syncStats(c: Exchange, u: User): MockResponse {
        val km = c.num("distanceKm") ?: 0.0
        val minutes = c.num("drivingMinutes") ?: 0.0
        val warnings = c.num("warnings")?.toInt() ?: 0
        if (km < 0 || minutes < 0 || warnings < 0) return fail(400, "Neispravna statistika")
        u.distanceKm += km; u.drivingMinutes += minutes; u.warnings += warnings; u.trips++
        u.maxSpeedKmh = maxOf(u.maxSpeedKmh, c.num("maxSpeedKmh")?.toFloat() ?: 0f)
        u.lastActiveMs = clock()
        return ok(null)
    }

    private fun subscriptionRequest(c: Exchange, u: User): MockResponse {
        val plan = c.str("plan")?.lowercase()
        if (plan !in setOf("premium", "business")) return fail(400, "Nepoznat paket")
        subRequests += SubscriptionRequestRec(u.id, u.username, plan!!, c.str("message").orEmpty(), iso(clock()))
        return ok(null, 201)
    }

    // ── Radars and patrols ──────────────────────────────────────────────────────────────────────
    private fun live(item: Item, now: Long) = item.isActive && (item.expiresMs ?: Long.MAX_VALUE) > now

    private fun near(patrol: Boolean, lat: Double, lng: Double, radius: Double): List<Item> {
        val now = clock()
        return items.values.filter { it.isPatrol == patrol && live(it, now) && haversine(lat, lng, it.lat, it.lng) <= radius }
            .sortedBy { haversine(lat, lng, it.lat, it.lng) }
    }

    /** Patrols that expired within the last two hours, within 20 km. */
    private fun recentExpired(lat: Double, lng: Double): List<Item> {
        val now = clock()
        return items.values.filter {
            it.isPatrol && it.isActive && it.expiresMs!! in (now - RECENT_EXPIRED_MS)..now && haversine(lat, lng, it.lat, it.lng) <= 20_000
        }
    }

    private fun find(id: String, patrol: Boolean) = items[id]?.takeIf { it.isPatrol == patrol }

    private fun createItem(c: Exchange, radar: Boolean): MockResponse {
        val lat = c.num("lat") ?: return fail(400, "Nedostaje lat")
        val lng = c.num("lng") ?: return fail(400, "Nedostaje lng")
        if (lat !in -90.0..90.0 || lng !in -180.0..180.0) return fail(400, "Neispravne koordinate")
        val type = if (radar) (c.str("type")?.uppercase()?.takeIf { it in RADAR_TYPES } ?: return fail(400, "Nepoznat tip radara")) else null
        val now = clock()
        val ttl = if (type == null) PATROL_TTL_MS else if (type in TEMPORARY_TYPES) TEMPORARY_TTL_MS else null
        val item = Item("${if (radar) "r" else "p"}${nextId++}", type, lat, lng, c.num("speedLimit")?.toInt(), c.num("direction"),
            c.str("description"), c.user?.id, now, ttl?.let { now + it })
        items[item.id] = item
        heatLog += Triple(lat, lng, now)
        c.user?.let { if (radar) it.radarsAdded++ else it.patrolsAdded++ }
        broadcast(if (radar) "new_radar" else "new_patrol", eventJson(item))
        return ok(itemJson(item), 201)
    }

    private fun confirm(c: Exchange, patrol: Boolean): MockResponse {
        val item = find(c.id, patrol)?.takeIf { live(it, clock()) } ?: return notFound()
        if (item.confirmedBy.add(c.voter)) {
            item.confirmations++
            item.expiresMs?.let { item.expiresMs = maxOf(it, clock() + if (patrol) PATROL_TTL_MS else TEMPORARY_TTL_MS) }
            heatLog += Triple(item.lat, item.lng, clock())
            if (!patrol) broadcast("radar_updated", eventJson(item))
        }
        return ok(itemJson(item))
    }

    /** Three reports from different callers take an item off the map. */
    private fun report(c: Exchange, patrol: Boolean): MockResponse {
        val item = find(c.id, patrol)?.takeIf { live(it, clock()) } ?: return notFound()
        if (item.reportedBy.add(c.voter)) {
            item.reports++
            if (item.reports >= REPORTS_TO_REMOVE) item.isActive = false
            when {
                !item.isActive -> broadcast(if (patrol) "patrol_removed" else "radar_removed", mapOf("id" to item.id))
                !patrol -> broadcast("radar_updated", eventJson(item))
            }
        }
        return ok(itemJson(item))
    }

    /** One vote per caller; a type with three votes becomes the radar's type. */
    private fun voteType(c: Exchange): MockResponse {
        val radar = find(c.id, false) ?: return notFound()
        val suggested = c.str("suggestedType")?.uppercase()?.takeIf { it in RADAR_TYPES } ?: return fail(400, "Nepoznat tip radara")
        radar.votes[c.voter] = suggested
        if (radar.votes.values.count { it == suggested } >= VOTES_TO_CHANGE) radar.type = suggested
        broadcast("radar_updated", eventJson(radar))
        return ok(radarJson(radar))
    }

    private fun addComment(c: Exchange): MockResponse {
        val u = c.user ?: return fail(401, "Prijava je potrebna")
        val radar = find(c.id, false) ?: return notFound()
        val text = c.str("text")?.trim().orEmpty()
        if (text.isEmpty()) return fail(400, "Komentar je prazan")
        val comment = CommentRec("c${nextId++}", radar.id, u.id, u.username, text, iso(clock()))
        commentList += comment
        return ok(comment, 201)
    }

    private fun adminUpdate(c: Exchange): MockResponse {
        val radar = find(c.id, false) ?: return notFound()
        c.str("type")?.let { radar.type = it.uppercase().takeIf { t -> t in RADAR_TYPES } ?: return fail(400, "Nepoznat tip radara") }
        c.num("speedLimit")?.let { radar.speedLimit = it.toInt() }
        c.str("description")?.let { radar.description = it }
        c.bool("isVerified")?.let { radar.isVerified = it }
        c.bool("isActive")?.let { radar.isActive = it }
        broadcast(if (radar.isActive) "radar_updated" else "radar_removed", if (radar.isActive) eventJson(radar) else mapOf("id" to radar.id))
        return ok(radarJson(radar))
    }

    private fun deleteItem(id: String, patrol: Boolean, allowed: Boolean): MockResponse {
        val item = find(id, patrol) ?: return notFound()
        if (!allowed) return fail(403, "Nemate pravo brisanja")
        items.remove(item.id)
        if (!patrol) commentList.removeAll { it.radarId == item.id }
        broadcast(if (patrol) "patrol_removed" else "radar_removed", mapOf("id" to item.id))
        return ok(null)
    }

    /** Stored report points in the box, counted per ~100 m cell; the filter picks hours or days (Sarajevo time). */
    private fun heatmap(swLat: Double, swLng: Double, neLat: Double, neLng: Double, filter: String?): List<Map<String, Double>> {
        val cells = linkedMapOf<Pair<Long, Long>, Int>()
        heatLog.filter { (lat, lng, ms) -> lat in swLat..neLat && lng in swLng..neLng && inTimeFilter(ms, filter) }
            .forEach { (lat, lng) -> cells.merge(Math.round(lat * 1000) to Math.round(lng * 1000), 1) { a, b -> a + b } }
        return cells.map { (cell, n) -> mapOf("lat" to cell.first / 1000.0, "lng" to cell.second / 1000.0, "weight" to n.toDouble()) }
    }

    private fun inTimeFilter(ms: Long, filter: String?): Boolean {
        val t = Instant.ofEpochMilli(ms).atZone(ZoneId.of("Europe/Sarajevo"))
        return when (filter?.lowercase()) {
            "morning" -> t.hour in 6..11
            "afternoon" -> t.hour in 12..17
            "evening" -> t.hour in 18..23
            "night" -> t.hour in 0..5
            "weekday" -> t.dayOfWeek.value <= 5
            "weekend" -> t.dayOfWeek.value >= 6
            else -> true
        }
    }

    // ── Plans and fleet ─────────────────────────────────────────────────────────────────────────
    private fun planActive(u: User) = u.plan != "free" && (u.planExpiresMs ?: Long.MAX_VALUE) > clock()
    private fun isBusiness(u: User) = planActive(u) && u.plan == "business"
    private fun fleetOf(u: User) = users.values.filter { isBusiness(it) && (it.company ?: it.username) == (u.company ?: u.username) }

    // ── JSON shapes as the app parses them ──────────────────────────────────────────────────────
    private fun point(it: Item) = mapOf("type" to "Point", "coordinates" to listOf(it.lng, it.lat))
    private fun patrolJson(it: Item) = linkedMapOf("_id" to it.id, "location" to point(it), "description" to it.description,
        "confirmations" to it.confirmations, "reports" to it.reports, "isActive" to it.isActive,
        "expiresAt" to it.expiresMs?.let(::iso), "createdAt" to iso(it.createdMs))
    private fun radarJson(it: Item) = patrolJson(it) + mapOf("type" to it.type, "speedLimit" to it.speedLimit,
        "direction" to it.direction, "isVerified" to it.isVerified, "typeVotes" to it.votes.values.groupingBy { v -> v }.eachCount())
    private fun itemJson(it: Item) = if (it.isPatrol) patrolJson(it) else radarJson(it)
    /** Socket events carry the whole object, with "id" beside "_id". */
    private fun eventJson(it: Item) = itemJson(it) + ("id" to it.id)

    private fun subscriptionJson(u: User) = mapOf("plan" to if (planActive(u)) u.plan else "free", "isActive" to planActive(u),
        "expiresAt" to u.planExpiresMs?.takeIf { planActive(u) }?.let(::iso), "companyName" to u.company?.takeIf { planActive(u) },
        "maxDevices" to if (isBusiness(u)) 5 else 1, "source" to if (planActive(u)) "admin" else "none")
    private fun userJson(u: User) = mapOf("id" to u.id, "username" to u.username, "phone" to u.phone, "isAdmin" to u.isAdmin,
        "radarsAdded" to u.radarsAdded, "patrolsAdded" to u.patrolsAdded, "subscription" to subscriptionJson(u))
    private fun statsJson(u: User) = mapOf("_id" to u.id, "username" to u.username, "radarsAdded" to u.radarsAdded,
        "patrolsAdded" to u.patrolsAdded, "totalDistanceKm" to u.distanceKm, "totalDrivingMinutes" to u.drivingMinutes,
        "totalTrips" to u.trips, "totalWarnings" to u.warnings, "maxSpeedKmh" to u.maxSpeedKmh)
    private fun fleetMemberJson(u: User, self: Boolean) = mapOf("userId" to u.id, "username" to u.username, "lat" to u.lat,
        "lng" to u.lng, "lastSeen" to u.lastSeenMs?.let(::iso), "isSelf" to self)
    private fun fleetReportJson(u: User) = statsJson(u) + ("lastActiveAt" to u.lastActiveMs?.let(::iso))

    // ── Overpass: way(around:R,lat,lng)[highway]; out ... N; ───────────────────────────────────
    private fun overpass(query: String?): MockResponse {
        // Only way(around:R,lat,lng) queries are answered, from a fixed road list, and any other
        // query gets a 400, unlike the Overpass API, which runs any Overpass QL query over all OSM
        // data.
        val around = Regex("""around:\s*([\d.]+)\s*,\s*(-?[\d.]+)\s*,\s*(-?[\d.]+)""").find(query ?: "")
            ?: return MockResponse().setResponseCode(400).setBody("Error: only way(around:R,lat,lng) queries are served")
        val (r, lat, lng) = around.destructured.toList().map { it.toDouble() }
        val limit = Regex("""out[^;]*?\s(\d+)\s*;""").find(query!!)?.groupValues?.get(1)?.toInt() ?: Int.MAX_VALUE
        val elements = StandInData.roads.map { it to distanceToRoad(lat, lng, it).first }
            .filter { it.second <= r }
            .sortedBy { it.second }.take(limit)
            .map { (road, _) ->
                mapOf("type" to "way", "id" to road.osmId, "center" to mapOf(
                    "lat" to (road.points.minOf { it.first } + road.points.maxOf { it.first }) / 2,
                    "lon" to (road.points.minOf { it.second } + road.points.maxOf { it.second }) / 2),
                    "tags" to tags(road))
            }
        return raw(mapOf("version" to 0.6, "generator" to "Dorvalio stand-in", "elements" to elements))
    }

    private fun tags(road: RoadData) = listOfNotNull("highway" to road.highway, road.name?.let { "name" to it },
        road.maxspeed?.let { "maxspeed" to it }, road.ref?.let { "ref" to it }).toMap()

    // ── Nominatim: reverse?lat&lon and search?q ─────────────────────────────────────────────────
    private fun nominatim(op: String?, param: (String) -> String?): MockResponse = when (op) {
        "reverse" -> {
            val lat = param("lat")?.toDoubleOrNull() ?: throw IllegalArgumentException("lat")
            val lon = param("lon")?.toDoubleOrNull() ?: throw IllegalArgumentException("lon")
            // Reverse lookup takes the nearest listed road within 300 m, else the nearest listed
            // city within 50 km, and always adds extratags; Nominatim searches all OSM data and
            // returns extratags only when extratags=1 is requested.
            val city = StandInData.cities.minBy { haversine(lat, lon, it.lat, it.lng) }.takeIf { haversine(lat, lon, it.lat, it.lng) < 50_000 }
            val (road, hit) = StandInData.roads.map { it to distanceToRoad(lat, lon, it) }.minBy { it.second.first }
            val onRoad = hit.first <= REVERSE_MAX_M
            when {
                onRoad -> raw(mapOf("place_id" to road.osmId, "osm_type" to "way", "osm_id" to road.osmId,
                    "lat" to hit.second.toString(), "lon" to hit.third.toString(),
                    "display_name" to listOfNotNull(road.name ?: road.ref, road.city, StandInData.COUNTRY).joinToString(", "),
                    "address" to listOfNotNull(road.name?.let { "road" to it }, "city" to road.city, "country" to StandInData.COUNTRY).toMap(),
                    "extratags" to tags(road) - "name"))
                city != null -> raw(mapOf("place_id" to city.name.hashCode(), "lat" to city.lat.toString(), "lon" to city.lng.toString(),
                    "display_name" to "${city.name}, ${StandInData.COUNTRY}",
                    "address" to mapOf("city" to city.name, "country" to StandInData.COUNTRY), "extratags" to emptyMap<String, String>()))
                else -> raw(mapOf("error" to "Unable to geocode"))
            }
        }
        "search" -> {
            val q = param("q")?.trim().orEmpty()
            val limit = param("limit")?.toIntOrNull() ?: 10
            // Search splits q on commas and needs the first part inside a listed city or road
            // name, and the later parts inside that road's city, with cities placed first;
            // Nominatim matches free-form queries against all OSM data.
            val words = q.split(",").map { it.trim().lowercase() }.filter { it.isNotEmpty() }
            val first = words.firstOrNull()
            val roads = StandInData.roads.filter { r ->
                first != null && r.name?.lowercase()?.contains(first) == true && words.drop(1).all { r.city.lowercase().contains(it) }
            }.map { r ->
                val mid = r.points[r.points.size / 2]
                mapOf("place_id" to r.osmId, "osm_type" to "way", "class" to "highway", "type" to r.highway,
                    "display_name" to "${r.name}, ${r.city}, ${StandInData.COUNTRY}", "lat" to mid.first.toString(), "lon" to mid.second.toString())
            }
            val cities = StandInData.cities.filter { first != null && it.name.lowercase().contains(first) }.map {
                mapOf("place_id" to it.name.hashCode(), "osm_type" to "node", "class" to "place", "type" to "city",
                    "display_name" to "${it.name}, ${StandInData.COUNTRY}", "lat" to it.lat.toString(), "lon" to it.lng.toString())
            }
            raw((cities + roads).take(limit))
        }
        else -> MockResponse().setResponseCode(404).setBody("""{"error":"unknown endpoint"}""")
    }

    /** Distance (m) from a point to a road's polyline, with the nearest point on it. */
    private fun distanceToRoad(lat: Double, lng: Double, road: RoadData): Triple<Double, Double, Double> {
        val kx = Math.toRadians(1.0) * EARTH_R * cos(Math.toRadians(lat))
        val ky = Math.toRadians(1.0) * EARTH_R
        return road.points.zipWithNext().map { (a, b) ->
            val ax = (a.second - lng) * kx; val ay = (a.first - lat) * ky
            val bx = (b.second - lng) * kx; val by = (b.first - lat) * ky
            val len2 = (bx - ax) * (bx - ax) + (by - ay) * (by - ay)
            val t = if (len2 == 0.0) 0.0 else (-(ax * (bx - ax) + ay * (by - ay)) / len2).coerceIn(0.0, 1.0)
            val px = ax + t * (bx - ax); val py = ay + t * (by - ay)
            Triple(sqrt(px * px + py * py), lat + py / ky, lng + px / kx)
        }.minBy { it.first }
    }

    // ── Router: route/v1/driving/lng,lat;lng,lat ────────────────────────────────────────────────
    private fun router(segs: List<String>): MockResponse {
        if (segs.size != 4 || segs[0] != "route") return MockResponse().setResponseCode(400).setBody("""{"code":"InvalidUrl"}""")
        val stops = segs[3].removeSuffix(".json").split(";").map { s ->
            val parts = s.split(",").map { it.toDoubleOrNull() }
            if (parts.size != 2 || parts.any { it == null }) return MockResponse().setResponseCode(400).setBody("""{"code":"InvalidQuery"}""")
            parts[1]!! to parts[0]!!
        }
        if (stops.size < 2) return MockResponse().setResponseCode(400).setBody("""{"code":"InvalidQuery"}""")
        // Straight legs cut into points about every 500 m.
        val line = mutableListOf(stops.first())
        // Routes are straight lines between the given stops at a fixed 60 km/h, with no legs
        // array, and the waypoints keep the input coordinates with empty names; OSRM follows the
        // road network, snaps waypoints to roads and returns a leg for each pair of stops.
        stops.zipWithNext().forEach { (a, b) ->
            val n = (haversine(a.first, a.second, b.first, b.second) / 500).toInt().coerceIn(1, 200)
            (1..n).forEach { i -> line += (a.first + (b.first - a.first) * i / n) to (a.second + (b.second - a.second) * i / n) }
        }
        val distance = line.zipWithNext().sumOf { (a, b) -> haversine(a.first, a.second, b.first, b.second) }
        val duration = distance / (ROUTE_SPEED_KMH / 3.6)
        return raw(mapOf("code" to "Ok",
            "routes" to listOf(mapOf("geometry" to mapOf("type" to "LineString", "coordinates" to line.map { listOf(it.second, it.first) }),
                "distance" to distance, "duration" to duration, "weight" to duration, "weight_name" to "duration")),
            "waypoints" to stops.map { mapOf("name" to "", "location" to listOf(it.second, it.first)) }))
    }

    // ── Tiles: z/x/y.png, one solid colour per tile ─────────────────────────────────────────────
    private fun tile(segs: List<String>): MockResponse {
        val z = segs.getOrNull(0)?.toIntOrNull(); val x = segs.getOrNull(1)?.toIntOrNull()
        val y = segs.getOrNull(2)?.removeSuffix(".png")?.toIntOrNull()
        if (z == null || x == null || y == null || z !in 0..19 || x !in 0 until (1 shl z) || y !in 0 until (1 shl z))
            return MockResponse().setResponseCode(404).setBody("no such tile")
        tileStatus?.let { return MockResponse().setResponseCode(it).setBody("refused") }
        // Every valid tile is one flat colour, alternating in a checkerboard, unlike OSM tiles,
        // which carry a rendered map.
        val shade = if ((x + y) % 2 == 0) 0xE8F0E0 else 0xD8E6D0
        return MockResponse().setHeader("Content-Type", "image/png").setBody(okio.Buffer().write(png(256, shade)))
    }

    private fun png(size: Int, rgb: Int): ByteArray {
        val row = ByteArray(1 + size * 3).also { r -> for (i in 0 until size) { r[1 + 3 * i] = (rgb shr 16).toByte(); r[2 + 3 * i] = (rgb shr 8).toByte(); r[3 + 3 * i] = rgb.toByte() } }
        val pixels = ByteArrayOutputStream().also { b -> DeflaterOutputStream(b).use { d -> repeat(size) { d.write(row) } } }.toByteArray()
        val out = ByteArrayOutputStream()
        val data = DataOutputStream(out)
        data.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
        fun chunk(type: String, bytes: ByteArray) {
            data.writeInt(bytes.size); data.write(type.toByteArray()); data.write(bytes)
            data.writeInt(CRC32().apply { update(type.toByteArray()); update(bytes) }.value.toInt())
        }
        chunk("IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(byteArrayOf(8, 2, 0, 0, 0)).array())
        chunk("IDAT", pixels)
        chunk("IEND", ByteArray(0))
        return out.toByteArray()
    }

    // ── WebSocket: identify, update_location; sends the events above and online_count ───────────
    private inner class SocketListener : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            synchronized(lock) { sockets[webSocket] = null; sendOnlineCount() }
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            wsMessages += text
            val msg = runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull() ?: return
            synchronized(lock) {
                when (msg.get("type")?.asString) {
                    "identify" -> sockets[webSocket] = msg.get("token")?.asString?.let { tokens[it] }
                    "update_location" -> users[sockets[webSocket] ?: return]?.let { u ->
                        u.lat = msg.get("lat")?.asDouble; u.lng = msg.get("lng")?.asDouble; u.lastSeenMs = clock()
                    }
                }
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
            gone(webSocket)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = gone(webSocket)

        private fun gone(webSocket: WebSocket) = synchronized(lock) { if (sockets.keys.remove(webSocket)) sendOnlineCount() }
    }

    private fun sendOnlineCount() = broadcast("online_count", mapOf("count" to sockets.size))

    // ── Helpers ─────────────────────────────────────────────────────────────────────────────────
    private fun byName(username: String) = users.values.firstOrNull { it.username.equals(username, ignoreCase = true) }
    private fun issueToken(u: User) = UUID.randomUUID().toString().also { tokens[it] = u.id }
    private fun hash(password: String) = MessageDigest.getInstance("SHA-256").digest(password.toByteArray()).joinToString("") { "%02x".format(it) }
    private fun iso(ms: Long) = Instant.ofEpochMilli(ms).toString()
    private fun formValue(body: String, name: String) = body.split("&").map { it.split("=", limit = 2) }
        .firstOrNull { it[0] == name }?.getOrNull(1)?.let { URLDecoder.decode(it, "UTF-8") }

    private fun raw(obj: Any?) = MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(obj))
    private fun ok(data: Any?, code: Int = 200) = raw(mapOf("success" to true, "data" to data, "error" to null)).setResponseCode(code)
    private fun fail(code: Int, error: String) = raw(mapOf("success" to false, "data" to null, "error" to error)).setResponseCode(code)
    private fun notFound() = fail(404, "Nije pronađeno")

    companion object {
        const val DAY_MS = 86_400_000L
        const val PATROL_TTL_MS = 2 * 3_600_000L
        const val TEMPORARY_TTL_MS = 3 * 3_600_000L
        const val RECENT_EXPIRED_MS = 2 * 3_600_000L
        const val REPORTS_TO_REMOVE = 3
        const val VOTES_TO_CHANGE = 3
        const val REVERSE_MAX_M = 300.0
        const val ROUTE_SPEED_KMH = 60.0
        const val EARTH_R = 6_371_000.0
        val RADAR_TYPES = setOf("FIXED", "MOBILE", "SECTION", "RED_LIGHT", "TRAFFIC_CONTROL", "TRAFFIC_JAM", "ACCIDENT", "ROAD_WORKS", "ANPR")
        val TEMPORARY_TYPES = setOf("MOBILE", "TRAFFIC_CONTROL", "TRAFFIC_JAM", "ACCIDENT")

        /** Starts a new stand-in on 127.0.0.1 (port 0 = any free port). */
        @JvmStatic @JvmOverloads
        fun start(port: Int = 0): StandIn = StandIn().also { s ->
            s.server.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) =
                    if (s.down) MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START) else s.dispatch(request)
            }
            s.server.start(InetAddress.getByName("127.0.0.1"), port)
        }

        /** One stand-in per JVM, since the app's Retrofit client keeps the first base URL it reads. */
        @JvmStatic val shared: StandIn by lazy { start() }

        fun haversine(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
            val dLat = Math.toRadians(lat2 - lat1); val dLng = Math.toRadians(lng2 - lng1)
            val a = sin(dLat / 2) * sin(dLat / 2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2) * sin(dLng / 2)
            return 2 * EARTH_R * atan2(sqrt(a), sqrt(1 - a))
        }
    }
}

/** Runs the stand-in alone: mvn -q exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.dorvalio.stubs.StandInMain [-Dexec.args=PORT] */
object StandInMain {
    @JvmStatic
    fun main(args: Array<String>) {
        val s = StandIn.start(args.firstOrNull()?.toIntOrNull() ?: 8080)
        println("Dorvalio stand-in server (not the real backend)")
        println("  REST API   ${s.baseUrl}")
        println("  WebSocket  ${s.webSocketUrl}")
        println("  Overpass   ${s.overpassUrl}")
        println("  Nominatim  ${s.nominatimUrl}")
        println("  Router     ${s.routerUrl}")
        println("  Tiles      ${s.tileUrl}{z}/{x}/{y}.png")
        Thread.currentThread().join()
    }
}
