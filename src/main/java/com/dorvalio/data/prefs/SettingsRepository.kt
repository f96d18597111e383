/*
 * Stores warning distances in meters in a private preferences file of their own. Each radar type
 * has one int under a key built from its enum name, and patrols have a separate key. Reads fall
 * back to fixed defaults until a value is set.
 */
package com.dorvalio.data.prefs

import android.content.Context
import android.content.SharedPreferences
import com.dorvalio.data.model.RadarType

class SettingsRepository(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("dorvalio_settings", Context.MODE_PRIVATE)

    /**
     * For example, SECTION reads "dist_SECTION" and yields 1000 until set; renaming a constant
     * orphans its stored value.
     */
    fun getWarningDistance(type: RadarType): Int =
        prefs.getInt("dist_${type.name}", defaultDistance(type))

    fun setWarningDistance(type: RadarType, meters: Int) {
        prefs.edit().putInt("dist_${type.name}", meters).apply()
    }

    fun getPatrolWarningDistance(): Int =
        prefs.getInt("dist_PATROL", 500)

    fun setPatrolWarningDistance(meters: Int) {
        prefs.edit().putInt("dist_PATROL", meters).apply()
    }

    /**
     * The when has no else branch, so a new RadarType constant will not compile until it gets a
     * default here.
     */
    private fun defaultDistance(type: RadarType) = when (type) {
        RadarType.FIXED           -> 500
        RadarType.MOBILE          -> 500
        RadarType.TRAFFIC_CONTROL -> 500
        RadarType.SECTION         -> 1000
        RadarType.RED_LIGHT       -> 200
        RadarType.ANPR            -> 500
        RadarType.ROAD_WORKS      -> 500
        RadarType.TRAFFIC_JAM     -> 1000
        RadarType.ACCIDENT        -> 1000
    }
}
