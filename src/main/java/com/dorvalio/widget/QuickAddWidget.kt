/*
 * Draws a home-screen widget of six report buttons and turns each tap into a create-patrol or
 * create-radar API call at the last saved position. onUpdate and showStatus build the same layout
 * from the shared BUTTONS table. A tap comes back as a broadcast to onReceive. It checks the
 * stored token and coordinates, sends the report on a background coroutine, then redraws every
 * placed instance with a status line.
 */
package com.dorvalio.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews

import com.dorvalio.R
import com.dorvalio.data.api.RetrofitClient
import com.dorvalio.data.model.CreatePatrolRequest
import com.dorvalio.data.model.CreateRadarRequest
import com.dorvalio.data.prefs.AppPreferences
import com.dorvalio.ui.MainActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 6-button quick-add widget.
 *
 * Each button fires a PendingIntent with ACTION_QUICK_ADD + EXTRA_TYPE.
 * onReceive() handles all clicks — or opens MainActivity if no auth token is stored.
 * GPS coords come from SharedPreferences "widget_data" ("last_lat", "last_lng").
 */
class QuickAddWidget : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // Each placed instance is redrawn with the status line hidden and fresh click intents.
        appWidgetIds.forEach { id -> updateWidget(context, appWidgetManager, id) }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The base class still dispatches standard widget broadcasts, such as updates to onUpdate;
        // only the quick-add action is handled below.
        super.onReceive(context, intent)
        if (intent.action != ACTION_QUICK_ADD) return

        // A tap without a type extra is dropped silently.
        val type = intent.getStringExtra(EXTRA_TYPE) ?: return

        // Must be logged in
        AppPreferences.init(context)
        val token = AppPreferences.getAuthToken()
        if (token == null) {
            // NEW_TASK is needed because a receiver context has no activity task to start into.
            context.startActivity(Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            return
        }

        // Read last known GPS position
        val prefs = context.getSharedPreferences(WIDGET_PREF_FILE, Context.MODE_PRIVATE)
        // NaN is the default for a missing key and stays NaN after the Double conversion, so an
        // unsaved position is caught below.
        val lat = prefs.getFloat(WIDGET_KEY_LAT, Float.NaN).toDouble()
        val lng = prefs.getFloat(WIDGET_KEY_LNG, Float.NaN).toDouble()
        if (lat.isNaN() || lng.isNaN()) {
            showStatus(context, "📍 GPS nije dostupan")
            return
        }

        // goAsync keeps the broadcast alive after onReceive returns. The finally block releases it
        // on every path, success or exception.
        val pending = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Only PATROL uses the patrol endpoint; any other type string is sent unchanged as
                // a radar type.
                val resp = if (type == "PATROL") {
                    RetrofitClient.api.createPatrol(CreatePatrolRequest(lat, lng, null))
                } else {
                    RetrofitClient.api.createRadar(
                        CreateRadarRequest(type, lat, lng, null, null, null)
                    )
                }
                // Both an HTTP success code and a body whose success flag is true are required; a
                // null body counts as failure.
                val ok = resp.isSuccessful && resp.body()?.success == true
                // A type missing from TYPE_LABELS is shown by its raw string.
                val label = TYPE_LABELS[type] ?: type
                showStatus(context, if (ok) "✓ $label dodan" else "✗ Greška, pokušaj ponovo")
            } catch (_: Exception) {
                // Every exception, not only a network error, ends with this message.
                showStatus(context, "✗ Nema interneta")
            } finally {
                pending.finish()
            }
        }
    }

    companion object {
        const val ACTION_QUICK_ADD = "com.dorvalio.action.QUICK_ADD"
        const val EXTRA_TYPE       = "radar_type"

        val TYPE_LABELS = mapOf(
            "FIXED"      to "Fiksni radar",
            "MOBILE"     to "Mobilni radar",
            "PATROL"     to "Patrola",
            "ACCIDENT"   to "Nesreća",
            "ROAD_WORKS" to "Radovi",
            "TRAFFIC_JAM" to "Gužva"
        )

        /**
         * Each button gets its own request code because the intents differ only in extras, which
         * PendingIntent matching ignores. With one shared code, FLAG_UPDATE_CURRENT would
         * overwrite the type, and every button would send the last one.
         */
        private val BUTTONS = listOf(
            Triple(R.id.quick_btn_1, "FIXED",      101),
            Triple(R.id.quick_btn_2, "MOBILE",     102),
            Triple(R.id.quick_btn_3, "PATROL",     103),
            Triple(R.id.quick_btn_4, "ACCIDENT",   104),
            Triple(R.id.quick_btn_5, "ROAD_WORKS", 105),
            Triple(R.id.quick_btn_6, "TRAFFIC_JAM",106)
        )

        fun updateWidget(context: Context, manager: AppWidgetManager, widgetId: Int) {
            val views = RemoteViews(context.packageName, R.layout.widget_quick_add)
            // A redraw hides any status left from the last report.
            views.setViewVisibility(R.id.quick_status, View.GONE)
            BUTTONS.forEach { (viewId, type, reqCode) ->
                val intent = Intent(context, QuickAddWidget::class.java).apply {
                    action = ACTION_QUICK_ADD
                    putExtra(EXTRA_TYPE, type)
                }
                views.setOnClickPendingIntent(
                    viewId,
                    PendingIntent.getBroadcast(
                        context, reqCode, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                )
            }
            manager.updateAppWidget(widgetId, views)
        }

        private fun showStatus(context: Context, message: String) {
            val manager = AppWidgetManager.getInstance(context)
            val ids = manager.getAppWidgetIds(ComponentName(context, QuickAddWidget::class.java))
            if (ids.isEmpty()) return
            ids.forEach { id ->
                val views = RemoteViews(context.packageName, R.layout.widget_quick_add)
                views.setViewVisibility(R.id.quick_status, View.VISIBLE)
                views.setTextViewText(R.id.quick_status, message)
                // A fresh RemoteViews needs its click intents set again
                BUTTONS.forEach { (viewId, type, reqCode) ->
                    val intent = Intent(context, QuickAddWidget::class.java).apply {
                        action = ACTION_QUICK_ADD
                        putExtra(EXTRA_TYPE, type)
                    }
                    views.setOnClickPendingIntent(
                        viewId,
                        PendingIntent.getBroadcast(
                            context, reqCode, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                        )
                    )
                }
                manager.updateAppWidget(id, views)
            }
        }
    }
}
