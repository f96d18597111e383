/*
 * Drives the car app headlessly. It seeds the standIn() server with two radars and a patrol, sets
 * a position through LocationTracker, creates the session from DorvalioCarAppService and resumes
 * the screen that session pushes. It then reads templates out of ScreenController, taps rows and
 * pane actions through their click delegates, and prints each template with show(). Order matters:
 * the server data and the position must exist before the session starts, and each screen must be
 * resumed before its templatesReturned holds anything.
 */
package com.dorvalio.start

import android.content.Intent
import androidx.car.app.OnDoneCallback
import androidx.car.app.model.ListTemplate
import androidx.car.app.model.MessageTemplate
import androidx.car.app.model.PaneTemplate
import androidx.car.app.model.Row
import androidx.car.app.model.Template
import androidx.car.app.testing.ScreenController
import androidx.car.app.testing.SessionController
import androidx.car.app.testing.TestAppManager
import androidx.car.app.testing.TestCarContext
import androidx.car.app.testing.TestScreenManager
import androidx.lifecycle.Lifecycle
import com.dorvalio.app
import com.dorvalio.automotive.DorvalioCarAppService
import com.dorvalio.data.api.RetrofitClient
import com.dorvalio.data.model.CreatePatrolRequest
import com.dorvalio.data.model.CreateRadarRequest
import com.dorvalio.location
import com.dorvalio.signIn
import com.dorvalio.standIn
import com.dorvalio.util.LocationTracker
import com.dorvalio.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Start of the car app (README): DorvalioCarAppService -> session -> MainCarScreen through
 * androidx.car.app's testing library, against the stand-in, printing every template it returns.
 * Asserts nothing.
 */
@RunWith(RobolectricTestRunner::class)
class CarAppStart {
    /**
     * sendClick needs a callback, and the interface's default methods are enough because nothing
     * checks the outcome.
     */
    private val click = object : OnDoneCallback {}

    /**
     * Turns a template into text by its kind: list rows with their texts joined by " | ", pane
     * rows plus action titles, a message plus its actions, and anything else through toString. A
     * ListTemplate built with sections instead of a single list fails on singleList!!.
     */
    private fun show(t: Template) = println(when (t) {
        is ListTemplate -> "LIST  ${t.header?.title}\n" + t.singleList!!.items.joinToString("\n") { r ->
            (r as Row).let { "  ${it.title}" + it.texts.joinToString("") { x -> "  |  $x" } } }
        is PaneTemplate -> "PANE  ${t.title}\n" + t.pane.rows.joinToString("\n") { "  ${it.title}  |  ${it.texts.joinToString()}" } +
            "\n  buttons: " + t.pane.actions.joinToString { "[${it.title}]" }
        is MessageTemplate -> "MESSAGE  ${t.message}  buttons: " + t.actions.joinToString { "[${it.title}]" }
        else -> t.toString()
    } + "\n")

    @Test
    fun run() {
        val s = standIn()
        println("stand-in at ${s.baseUrl}")
        signIn(s)
        // Blocks until all three creations finish, so the data is on the server before the main
        // screen loads.
        runBlocking {
            RetrofitClient.api.createRadar(CreateRadarRequest("FIXED", 43.8547, 18.4005, 50, null, "Kod škole"))
            RetrofitClient.api.createRadar(CreateRadarRequest("MOBILE", 43.8547, 18.4080, null, null, null))
            RetrofitClient.api.createPatrol(CreatePatrolRequest(43.8547, 18.3993, "Kontrola brzine"))
        }
        // At this latitude a degree of longitude is about 80 km, so this fix sits about 200 m west
        // of the fixed radar and about 100 m from the patrol.
        LocationTracker.update(location(43.8547, 18.3980))
        val car = TestCarContext.createCarContext(app())
        val screens = car.getCarService(TestScreenManager::class.java)
        // Moving the session to CREATED makes it create its first screen, which TestScreenManager
        // records as pushed.
        SessionController(Robolectric.setupService(DorvalioCarAppService::class.java).onCreateSession(), car, Intent())
            .moveToState(Lifecycle.State.CREATED)
        // A screen returns templates only once it is resumed; screensPushed.last() is the screen
        // the session just pushed.
        val main = ScreenController(screens.screensPushed.last()).moveToState(Lifecycle.State.RESUMED)
        println("first screen: ${main.screen.javaClass.simpleName}")
        // Polls until a ListTemplate whose header contains "Ogr." arrives, because earlier
        // templates may not carry it yet.
        waitUntil { (main.templatesReturned.lastOrNull() as? ListTemplate)?.header?.title?.toString()?.contains("Ogr.") == true }
        val list = main.templatesReturned.last() as ListTemplate
        show(list)

        // The rows come from this template, so the later rows[0] tap uses this list even after the
        // report has changed the screen.
        val rows = list.singleList!!.items.map { it as Row }
        rows.first { it.title.toString() == "📷 Prijavi radar" }.onClickDelegate!!.sendClick(click)
        // Two radars were seeded, so a third on the server shows that the report from the row tap
        // reached it.
        waitUntil { s.radars.size == 3 }
        rows[0].onClickDelegate!!.sendClick(click)
        // The tap counts as done once a screen other than main is the last one pushed.
        waitUntil { screens.screensPushed.last() !== main.screen }
        val detail = ScreenController(screens.screensPushed.last()).moveToState(Lifecycle.State.RESUMED)
        // invalidate asks the screen for a new template, so templatesReturned.last() reflects its
        // state after resuming.
        detail.screen.invalidate()
        println("after tapping the first row: ${detail.screen.javaClass.simpleName}")
        show(detail.templatesReturned.last())
        (detail.templatesReturned.last() as PaneTemplate).pane.actions[0].onClickDelegate!!.sendClick(click)
        // Waits until the pane's first action has popped the detail screen.
        waitUntil { detail.screen in screens.screensRemoved }
        // Forces the main screen to return a fresh list that reflects the report.
        main.screen.invalidate()
        println("back on the list:")
        show(main.templatesReturned.last())
        println("toasts: " + car.getCarService(TestAppManager::class.java).toastsShown)
        // Includes the three seeded creations, since they also went through RetrofitClient, plus
        // every POST the app made during the run.
        println("stand-in received: " + s.requests.filter { it.method == "POST" }.joinToString { "${it.method} ${it.path} ${it.body}" })
        // Destroys the main screen so that its lifecycle-bound work ends with the test.
        main.moveToState(Lifecycle.State.DESTROYED)
    }
}
