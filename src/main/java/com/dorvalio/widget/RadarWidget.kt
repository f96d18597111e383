/*
 * Shows a driving-alert state on home-screen app widgets, using values kept in one private
 * SharedPreferences file as the only state shared between writer and renderer. Callers invoke
 * pushUpdate, which first stores speed, alert flag, labels, limit, description, colour and
 * optionally a position, then redraws every placed instance through updateWidget. The system's
 * periodic onUpdate calls the same renderer, so widgets always show the last stored state even
 * when nothing new was pushed. updateWidget picks either an alert section or a clear section,
 * hides chips whose text is blank, and makes the accent bar open the main screen when tapped.
 */
package com.dorvalio.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import com.dorvalio.R
import com.dorvalio.ui.MainActivity

// ─── Keys ──────────────────────────────────────────────────────────────────
const val WIDGET_PREF_FILE    = "widget_data"
/**
 * Read with a default of -1, which falls below the 18 km/h display threshold, so no speed is shown
 * until a value has been stored.
 */
const val WIDGET_KEY_SPEED    = "speed_kmh"     // Float: current speed km/h
const val WIDGET_KEY_DIST     = "radar_dist"    // String: distance label or ""
const val WIDGET_KEY_TYPE     = "radar_type"    // String: type label or ""
/**
 * Stored as text; an empty string hides the limit chip and turns off the overspeed colour check.
 */
const val WIDGET_KEY_LIMIT    = "speed_limit"   // String: speed limit or ""
/**
 * Chooses between the alert and clear sections in updateWidget.
 */
const val WIDGET_KEY_ACTIVE   = "has_alert"     // Boolean
const val WIDGET_KEY_DESC     = "radar_desc"    // String: description
/**
 * Written by pushUpdate only when both latitude and longitude are given; updateWidget never reads
 * this key or the longitude one.
 */
const val WIDGET_KEY_LAT      = "last_lat"      // Float: last known latitude
const val WIDGET_KEY_LNG      = "last_lng"      // Float: last known longitude
/**
 * Both the widget and pushUpdate read and write the colour through this key.
 */
const val WIDGET_KEY_COLOR    = "radar_color"   // Int: Color value

/**
 * Redraws from stored preferences only, so it has no state of its own.
 */
class RadarWidget : AppWidgetProvider() {

    /**
     * Each id is redrawn independently from the same stored values.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (id in appWidgetIds) updateWidget(context, appWidgetManager, id)
    }

    companion object {
        // Giá trị màu cố định (ARGB)
        private const val COL_WHITE  = 0xFFFFFFFF.toInt()
        private const val COL_RED    = 0xFFFF5252.toInt()   // Warning label when overspeed

        /**
         * Builds a fresh RemoteViews for the widget id on every call, so every view property the
         * layout depends on must be set in both branches.
         */
        fun updateWidget(context: Context, manager: AppWidgetManager, widgetId: Int) {
            val prefs    = context.getSharedPreferences(WIDGET_PREF_FILE, Context.MODE_PRIVATE)
            // Missing values fall back to defaults: speed -1, no alert, empty strings.
            val speedKmh = prefs.getFloat(WIDGET_KEY_SPEED, -1f)
            val hasAlert = prefs.getBoolean(WIDGET_KEY_ACTIVE, false)
            val typeStr  = prefs.getString(WIDGET_KEY_TYPE,  "") ?: ""
            val distStr  = prefs.getString(WIDGET_KEY_DIST,  "") ?: ""
            val limitStr = prefs.getString(WIDGET_KEY_LIMIT, "") ?: ""
            val descStr  = prefs.getString(WIDGET_KEY_DESC,  "") ?: ""

            val prefColor: Int = prefs.getInt(WIDGET_KEY_COLOR, -2937041) // Default: Material Red 700 (0xFFD32F2F as signed int)

            // Khởi tạo View Widget mới toàn toàn bằng Code / Layout File.
            // Không xét đến config cũ.
            val views = RemoteViews(context.packageName, R.layout.widget_radar)
            
            // --- TÔ MÀU DYNAMIC PREMIUM ---
            views.setInt(R.id.widget_accent_bar, "setBackgroundColor", prefColor)
            // This dot colour is set the same way in both modes.
            views.setTextColor(R.id.widget_live_dot, 0xFF69F0AE.toInt()) // Material Green A200

            // Exactly one of the two sections is made visible, and the other is hidden.
            if (hasAlert) {
                // ── ALERT MODE ──
                views.setViewVisibility(R.id.widget_alert_section, android.view.View.VISIBLE)
                views.setViewVisibility(R.id.widget_clear_section, android.view.View.GONE)

                // Type — white text
                views.setTextViewText(R.id.widget_type_label, typeStr)
                // The type label is set to white only in alert mode.
                views.setTextColor(R.id.widget_type_label, COL_WHITE)

                // Distance
                views.setTextViewText(R.id.widget_dist, distStr)

                // Description chip
                if (descStr.isNotBlank()) {
                    // A blank description hides the chip instead of leaving an empty one.
                    views.setViewVisibility(R.id.widget_desc, android.view.View.VISIBLE)
                    views.setTextViewText(R.id.widget_desc, descStr)
                } else {
                    views.setViewVisibility(R.id.widget_desc, android.view.View.GONE)
                }

                // Speed limit chip
                if (limitStr.isNotBlank()) {
                    views.setViewVisibility(R.id.widget_speed_limit, android.view.View.VISIBLE)
                    // The stored digits get the unit appended, for example "60" becomes "60 km/h".
                    views.setTextViewText(R.id.widget_speed_limit, "$limitStr km/h")
                } else {
                    views.setViewVisibility(R.id.widget_speed_limit, android.view.View.GONE)
                }

                // Current speed (only shown when actually moving)
                if (speedKmh >= 18f) {
                    // Speeds below 18 km/h are treated as standing still and are hidden.
                    views.setViewVisibility(R.id.widget_speed_alert, android.view.View.VISIBLE)
                    // toInt truncates, so 57.9 is displayed as "57 km/h".
                    views.setTextViewText(R.id.widget_speed_alert, "${speedKmh.toInt()} km/h")
                    val limitVal = limitStr.toIntOrNull()
                    // Compares the unrounded speed, so 50.4 with limit "50" shows "50 km/h" in
                    // red; a blank or non-numeric limit gives null and never counts as over.
                    val overLimit = limitVal != null && speedKmh > limitVal
                    // When not over the limit, the speed is drawn in semi-transparent white.
                    views.setTextColor(R.id.widget_speed_alert, if (overLimit) COL_RED else 0xAAFFFFFF.toInt())
                } else {
                    views.setViewVisibility(R.id.widget_speed_alert, android.view.View.GONE)
                }

            } else {
                // ── CLEAR MODE ──
                views.setViewVisibility(R.id.widget_alert_section, android.view.View.GONE)
                views.setViewVisibility(R.id.widget_clear_section, android.view.View.VISIBLE)
                
                // RemoteViews applies its actions in order, so this green replaces the stored
                // accent colour set earlier for the same bar.
                views.setInt(R.id.widget_accent_bar, "setBackgroundColor", 0xFF2E7D32.toInt()) // Material Green 800

                // Uses the same 18 km/h cut-off as the alert branch.
                if (speedKmh >= 18f) {
                    views.setViewVisibility(R.id.widget_speed_clear, android.view.View.VISIBLE)
                    views.setTextViewText(R.id.widget_speed_clear, "${speedKmh.toInt()} km/h")
                } else {
                    views.setViewVisibility(R.id.widget_speed_clear, android.view.View.GONE)
                }
            }

            // Tap to open app
            val tapIntent = PendingIntent.getActivity(
                context, 0,
                Intent(context, MainActivity::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            // Only the accent bar receives the tap handler; other views are left without one.
            views.setOnClickPendingIntent(R.id.widget_accent_bar, tapIntent)

            // Replaces the whole previous RemoteViews for this id.
            manager.updateAppWidget(widgetId, views)
        }

        /** Stores the given state in the widget preferences and refreshes all widget instances. */
        fun pushUpdate(
            context: Context,
            speedKmh: Float,
            hasAlert: Boolean,
            typeLabel: String  = "",
            distLabel: String  = "",
            speedLimit: Int?   = null,
            description: String? = null,
            accentColor: Int   = -2937041, // Default Material Red 700 0xFFD32F2F
            lat: Double?       = null,
            lng: Double?       = null
        ) {
            // apply writes to the in-memory preferences at once and to disk later, so the
            // updateWidget calls below already read the new values; position keys are left
            // unchanged unless both lat and lng are non-null.
            context.getSharedPreferences(WIDGET_PREF_FILE, Context.MODE_PRIVATE).edit()
                .putFloat(WIDGET_KEY_SPEED,  speedKmh)
                .putBoolean(WIDGET_KEY_ACTIVE, hasAlert)
                .putString(WIDGET_KEY_TYPE,  typeLabel)
                .putString(WIDGET_KEY_DIST,  distLabel)
                .putString(WIDGET_KEY_LIMIT, speedLimit?.toString() ?: "")
                .putString(WIDGET_KEY_DESC,  description ?: "")
                .putInt(WIDGET_KEY_COLOR,    accentColor)
                .apply { if (lat != null && lng != null) putFloat(WIDGET_KEY_LAT, lat.toFloat()).putFloat(WIDGET_KEY_LNG, lng.toFloat()) }
                .apply()

            val manager = AppWidgetManager.getInstance(context)
            // Looks up every placed instance of this provider, not only the one that triggered the
            // update.
            val ids     = manager.getAppWidgetIds(ComponentName(context, RadarWidget::class.java))
            // With no widgets placed, the state is still stored for later onUpdate redraws.
            if (ids.isEmpty()) return
            for (id in ids) updateWidget(context, manager, id)
        }
    }
}
