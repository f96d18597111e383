/*
 * Robolectric tests that create a radar widget and a quick-add widget through the shadowed
 * AppWidgetManager, push state to them or click or touch their views, and then check the rendered
 * views and the activity that a tap starts.
 */
package com.dorvalio.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.dorvalio.R
import com.dorvalio.app
import com.dorvalio.signIn
import com.dorvalio.standIn
import com.dorvalio.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    private val widgets = shadowOf(AppWidgetManager.getInstance(app()))
    private fun View.text(id: Int) = findViewById<TextView>(id)!!
    private fun tap(widget: Int, view: Int) {
        widgets.getViewFor(widget).findViewById<View>(view)!!.performClick()
        // Idling the main looper runs the work a click posts, so the next assertion sees its
        // result.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun radarWidgetShowsOverLimitSpeedInRedThenClearStateAndOpensTheApp() {
        val id = widgets.createWidget(RadarWidget::class.java, R.layout.widget_radar)
        RadarWidget.pushUpdate(app(), 70f, true, "Fiksni radar", "200 m", 60)
        val alert = widgets.getViewFor(id)
        assertEquals("70 km/h", alert.text(R.id.widget_speed_alert).text.toString())
        // 0xFFFF5252 is beyond Int range, so Kotlin reads it as a Long; toInt gives the same
        // negative ARGB int that currentTextColor returns.
        assertEquals(0xFFFF5252.toInt(), alert.text(R.id.widget_speed_alert).currentTextColor)
        assertEquals(View.GONE, alert.findViewById<View>(R.id.widget_desc)!!.visibility)

        RadarWidget.pushUpdate(app(), 50f, false)
        val clear = widgets.getViewFor(id)
        assertEquals(View.GONE, clear.findViewById<View>(R.id.widget_alert_section)!!.visibility)
        assertEquals("50 km/h", clear.text(R.id.widget_speed_clear).text.toString())
        // A real touch on the content, on the widget as a home screen places it.
        val placed = widgets.getViewFor(id)
        // Attaching the view to an activity window lays it out, so getLocationInWindow, width and
        // height give real values for the touch point.
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(placed)
        shadowOf(Looper.getMainLooper()).idle()
        val speed = placed.findViewById<View>(R.id.widget_speed_clear)!!
        val at = IntArray(2).also { speed.getLocationInWindow(it) }
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            // Down then up at the centre of the speed view, in window coordinates, sent from the
            // root so the event travels through the layout as a real tap does.
            placed.rootView.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, at[0] + speed.width / 2f, at[1] + speed.height / 2f, 0))
        }
        shadowOf(Looper.getMainLooper()).idle()
        // nextStartedActivity takes the intent that the touch started.
        assertEquals(MainActivity::class.java.name, shadowOf(app()).nextStartedActivity.component?.className)
    }

    @Test
    fun quickAddOpensTheAppWhenSignedOutAndSendsNothingWithoutAPosition() {
        val s = standIn()
        val id = widgets.createWidget(QuickAddWidget::class.java, R.layout.widget_quick_add)
        tap(id, R.id.quick_btn_2)
        assertEquals(MainActivity::class.java.name, shadowOf(app()).nextStartedActivity.component?.className)

        signIn(s)
        tap(id, R.id.quick_btn_2)
        assertEquals("📍 GPS nije dostupan", widgets.getViewFor(id).text(R.id.quick_status).text.toString())
        // No radar reached the server while no position was known.
        assertTrue(s.radars.isEmpty())
    }
}
