/*
 * Exercises both home-screen widgets under Robolectric's AppWidgetManager shadow. It seeds one
 * radar, signs in and places each provider with its layout. It then starts
 * LocationForegroundService, builds it from the intent it queued and feeds a fix to its callback
 * so the radar widget updates. Finally it clicks a QuickAddWidget button and waits for a status
 * text. Widget content is read as text through texts(), and the waits match on the view names that
 * function prefixes.
 */
package com.dorvalio.start

import android.Manifest
import android.appwidget.AppWidgetManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorvalio.R
import com.dorvalio.app
import com.dorvalio.data.api.RetrofitClient
import com.dorvalio.data.model.CreateRadarRequest
import com.dorvalio.location
import com.dorvalio.service.LocationForegroundService
import com.dorvalio.signIn
import com.dorvalio.standIn
import com.dorvalio.waitUntil
import com.dorvalio.widget.QuickAddWidget
import com.dorvalio.widget.RadarWidget
import com.google.android.gms.location.LocationResult
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Start of the two widgets (README): both providers placed and updated, the radar widget after the
 * location service pushed a fix near a stand-in radar, then a QuickAddWidget button. Prints what the
 * RemoteViews show and what reached the stand-in. Asserts nothing.
 */
@RunWith(RobolectricTestRunner::class)
class WidgetsStart {
    /**
     * Shadow of the app's AppWidgetManager; it creates widgets and keeps the views last applied to
     * each id.
     */
    private val widgets = shadowOf(AppWidgetManager.getInstance(app()))

    /** The visible texts of a widget's applied RemoteViews. */
    private fun texts(v: View): List<String> = when {
        // Hidden subtrees are skipped, so a text only appears here once an update has made its
        // view visible.
        v.visibility != View.VISIBLE -> emptyList()
        // A TextView with an id gives its resource entry name, an equals sign and the quoted text,
        // as in name="text"; without an id it gives only the quoted text. The waits below match on
        // these name prefixes.
        v is TextView -> listOf((if (v.id == View.NO_ID) "" else v.resources.getResourceEntryName(v.id) + "=") + "\"${v.text}\"")
        // Walks the children in layout order, so the output follows the layout.
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun show(name: String, id: Int) = println("$name: " + texts(widgets.getViewFor(id)).joinToString("  "))

    @Test
    fun run() {
        val s = standIn()
        println("stand-in at ${s.baseUrl}")
        runBlocking { RetrofitClient.api.createRadar(CreateRadarRequest("FIXED", 43.8547, 18.4005, 50, null, "Kod škole")) }
        signIn(s)
        // createWidget runs the provider's update for a new id and returns that id.
        val radarId = widgets.createWidget(RadarWidget::class.java, R.layout.widget_radar)
        val quickId = widgets.createWidget(QuickAddWidget::class.java, R.layout.widget_quick_add)
        show("RadarWidget (placed)", radarId)
        show("QuickAddWidget (placed)", quickId)

        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        LocationForegroundService.start(app())
        // start() only queues a start intent under Robolectric. Building from nextStartedService
        // creates a real instance with that intent, so its callback can be called directly.
        val service = Robolectric.buildService(LocationForegroundService::class.java, shadowOf(app()).nextStartedService).create().get()
        // Same latitude as the seeded radar and about 200 m west of it.
        service.locationCallback.onLocationResult(LocationResult.create(listOf(location(43.8547, 18.3980, 16.7f))))
        // Waits for a visible TextView whose id starts with widget_dist, the sign that the
        // service's update reached the widget.
        waitUntil { texts(widgets.getViewFor(radarId)).any { it.startsWith("widget_dist") } }
        show("RadarWidget (after the service's pushUpdate)", radarId)

        // performClick on the applied view triggers the click action that the RemoteViews set on
        // that button.
        widgets.getViewFor(quickId).findViewById<View>(R.id.quick_btn_3)!!.performClick()
        // Waits until quick_status becomes visible, which marks the end of the report.
        waitUntil { texts(widgets.getViewFor(quickId)).any { it.startsWith("quick_status") } }
        show("QuickAddWidget (after tapping Patrola)", quickId)
        // Prints the seeded radar and the report the button sent.
        println("stand-in received: " + s.requests.filter { it.method == "POST" }.joinToString { "${it.method} ${it.path} ${it.body}" })
    }
}
