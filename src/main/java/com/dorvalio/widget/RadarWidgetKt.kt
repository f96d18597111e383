@file:JvmName("RadarWidgetKt")

package com.dorvalio.widget

// ─── Keys ──────────────────────────────────────────────────────────────────
const val WIDGET_PREF_FILE    = "widget_data"
/**
 * When no speed is stored, readers get -1.
 */
const val WIDGET_KEY_SPEED    = "speed_kmh"     // Float: current speed km/h
const val WIDGET_KEY_DIST     = "radar_dist"    // String: distance label or ""
const val WIDGET_KEY_TYPE     = "radar_type"    // String: type label or ""
/**
 * Holds an Int as text, and blank means no limit.
 */
const val WIDGET_KEY_LIMIT    = "speed_limit"   // String: speed limit or ""
const val WIDGET_KEY_ACTIVE   = "has_alert"     // Boolean
const val WIDGET_KEY_DESC     = "radar_desc"    // String: description
/**
 * Stored as Float, so precision is lost.
 */
const val WIDGET_KEY_LAT      = "last_lat"      // Float: last known latitude
const val WIDGET_KEY_LNG      = "last_lng"      // Float: last known longitude
/**
 * Written and read through the "radar_color" literal, which must stay equal.
 */
const val WIDGET_KEY_COLOR    = "radar_color"   // Int: Color value
