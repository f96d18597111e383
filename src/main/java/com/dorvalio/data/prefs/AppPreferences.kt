/*
 * Wraps one private SharedPreferences file in typed getter and setter pairs. Each pair is bound to
 * a fixed key and returns a fixed default while that key is unset. init must run once before any
 * other call, because every accessor reads the lateinit handle. Writes go through apply, so later
 * reads see a new value at once while the disk write happens in the background. Sign-out goes
 * through clearAuth, which drops only the account keys.
 */
package com.dorvalio.data.prefs

import android.content.Context
import android.content.SharedPreferences
import java.util.UUID

/**
 * Holds the process-wide "dorvalio_app" store. Device id, account and UI flags share one file;
 * per-type warning distances live in SettingsRepository's separate file.
 */
object AppPreferences {
    /**
     * Assigned only by init; reading or writing any key before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var prefs: SharedPreferences

    /**
     * Each call opens the store by name and replaces the handle; MODE_PRIVATE keeps the file to
     * this app.
     */
    fun init(context: Context) {
        prefs = context.getSharedPreferences("dorvalio_app", Context.MODE_PRIVATE)
    }

    fun getDeviceId(): String {
        var id = prefs.getString("device_id", null)
        // The id is created on the first read and saved, so later calls and restarts return the
        // same value until the app data is wiped; clearAuth leaves it in place.
        if (id == null) { id = UUID.randomUUID().toString(); prefs.edit().putString("device_id", id).apply() }
        return id
    }

    fun getDisclaimerAccepted(): Boolean = prefs.getBoolean("disclaimer_accepted", false)
    fun setDisclaimerAccepted(v: Boolean) = prefs.edit().putBoolean("disclaimer_accepted", v).apply()

    fun getOnboardingDone(): Boolean = prefs.getBoolean("onboarding_done", false)
    fun setOnboardingDone(v: Boolean) = prefs.edit().putBoolean("onboarding_done", v).apply()

    fun getTtsEnabled(): Boolean = prefs.getBoolean("tts_enabled", true)
    fun setTtsEnabled(v: Boolean) = prefs.edit().putBoolean("tts_enabled", v).apply()

    fun getHeatmapEnabled(): Boolean = prefs.getBoolean("heatmap_enabled", false)
    fun setHeatmapEnabled(v: Boolean) = prefs.edit().putBoolean("heatmap_enabled", v).apply()

    fun getAuthToken(): String? = prefs.getString("auth_token", null)
    /**
     * A null value removes the key, so the getter returns null again afterwards; the other
     * nullable string setters behave the same way.
     */
    fun setAuthToken(v: String?) = prefs.edit().putString("auth_token", v).apply()

    fun getUsername(): String? = prefs.getString("username", null)
    fun setUsername(v: String?) = prefs.edit().putString("username", v).apply()

    fun getPhone(): String? = prefs.getString("phone", null)
    fun setPhone(v: String?) = prefs.edit().putString("phone", v).apply()

    fun getUserId(): String? = prefs.getString("user_id", null)
    fun setUserId(v: String?) = prefs.edit().putString("user_id", v).apply()

    /**
     * Counters are stored exactly as given and nothing here increments them; clearAuth removes
     * both, so they read back as their default of 0.
     */
    fun getRadarsAdded(): Int = prefs.getInt("radars_added", 0)
    fun setRadarsAdded(v: Int) = prefs.edit().putInt("radars_added", v).apply()

    fun getPatrolsAdded(): Int = prefs.getInt("patrols_added", 0)
    fun setPatrolsAdded(v: Int) = prefs.edit().putInt("patrols_added", v).apply()

    fun isAdmin(): Boolean = prefs.getBoolean("is_admin", false)
    fun setAdmin(v: Boolean) = prefs.edit().putBoolean("is_admin", v).apply()

    fun getServiceEnabled(): Boolean = prefs.getBoolean("service_enabled", true)
    fun setServiceEnabled(v: Boolean) = prefs.edit().putBoolean("service_enabled", v).apply()

    fun getAccentColorIndex(): Int = prefs.getInt("accent_color_index", 0)
    fun setAccentColorIndex(v: Int) = prefs.edit().putInt("accent_color_index", v).apply()

    fun getMapStyleIndex(): Int = prefs.getInt("map_style_index", 0)
    fun setMapStyleIndex(v: Int) = prefs.edit().putInt("map_style_index", v).apply()

    fun getAdsEnabled(): Boolean = prefs.getBoolean("ads_enabled", false)
    fun setAdsEnabled(v: Boolean) = prefs.edit().putBoolean("ads_enabled", v).apply()

    /**
     * The elvis only turns the nullable platform result into a non-null String; an unset key
     * already yields the empty default.
     */
    fun getAdBannerId(): String = prefs.getString("ad_banner_id", "") ?: ""
    fun setAdBannerId(v: String) = prefs.edit().putString("ad_banner_id", v).apply()

    fun getOverlayEnabled(): Boolean = prefs.getBoolean("overlay_enabled", false)
    fun setOverlayEnabled(v: Boolean) = prefs.edit().putBoolean("overlay_enabled", v).apply()

    fun getNotificationsEnabled(): Boolean = prefs.getBoolean("notifications_enabled", true)
    fun setNotificationsEnabled(v: Boolean) = prefs.edit().putBoolean("notifications_enabled", v).apply()

    fun getNotificationsWhileStationary(): Boolean = prefs.getBoolean("notifications_while_stationary", false)
    fun setNotificationsWhileStationary(v: Boolean) = prefs.edit().putBoolean("notifications_while_stationary", v).apply()

    fun getLicensePlate(): String = prefs.getString("license_plate", "") ?: ""
    fun setLicensePlate(v: String) = prefs.edit().putString("license_plate", v).apply()

    fun getNightModeMap(): Int = prefs.getInt("night_mode_map", 0)
    fun setNightModeMap(v: Int) = prefs.edit().putInt("night_mode_map", v).apply()

    fun isDarkTheme(): Boolean = prefs.getBoolean("is_dark_theme", true)
    fun setDarkTheme(v: Boolean) = prefs.edit().putBoolean("is_dark_theme", v).apply()

    fun getOfflineRegion(): String = prefs.getString("offline_region", "") ?: ""
    fun setOfflineRegion(v: String) = prefs.edit().putString("offline_region", v).apply()

    fun getOfflineBounds(): String = prefs.getString("offline_bounds", "") ?: ""
    fun setOfflineBounds(v: String) = prefs.edit().putString("offline_bounds", v).apply()

    // Server addresses. The defaults are the public services; a local stand-in is set here.
    fun getApiBaseUrl(): String = prefs.getString("api_base_url", "https://api.radarmap.example/") ?: ""
    /**
     * The address is stored without any check and replaces the built-in default on every later
     * read; the getter's elvis fallback is an empty string, not the default address.
     */
    fun setApiBaseUrl(v: String) = prefs.edit().putString("api_base_url", v).apply()

    fun getWebSocketUrl(): String = prefs.getString("websocket_url", "wss://api.radarapp.example/ws") ?: ""
    fun setWebSocketUrl(v: String) = prefs.edit().putString("websocket_url", v).apply()

    fun getOverpassUrls(): List<String> = (prefs.getString("overpass_urls",
        "https://overpass-api.de/api/interpreter,https://overpass.kumi.systems/api/interpreter") ?: "").split(",")
    /**
     * Takes one comma-joined string that getOverpassUrls splits on commas without trimming: "a,b"
     * reads back as ["a", "b"], while "a, b" gives a second entry with a leading space, so entries
     * must not contain commas themselves.
     */
    fun setOverpassUrls(v: String) = prefs.edit().putString("overpass_urls", v).apply()

    fun getNominatimUrl(): String = prefs.getString("nominatim_url", "https://nominatim.openstreetmap.org/") ?: ""
    fun setNominatimUrl(v: String) = prefs.edit().putString("nominatim_url", v).apply()

    fun getTileUrl(): String = prefs.getString("tile_url", "https://tile.openstreetmap.org/") ?: ""
    fun setTileUrl(v: String) = prefs.edit().putString("tile_url", v).apply()
    fun getRouterUrl(): String = prefs.getString("router_url", "https://router.project-osrm.org/") ?: ""
    fun setRouterUrl(v: String) = prefs.edit().putString("router_url", v).apply()

    /**
     * All removals share one editor, so they are applied together; the device id, onboarding and
     * disclaimer flags, display settings and server addresses survive sign-out.
     */
    fun clearAuth() {
        prefs.edit().remove("auth_token").remove("username").remove("phone").remove("user_id")
            .remove("radars_added").remove("patrols_added").remove("is_admin").apply()
    }
}
