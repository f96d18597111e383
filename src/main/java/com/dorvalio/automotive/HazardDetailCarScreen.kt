/*
 * Car screen that shows one radar or patrol hazard and lets the driver confirm it or say it is
 * gone. Each button handler sets a busy flag and calls invalidate so the template becomes a
 * loading pane. It then calls the repository in a coroutine and either pops the screen after a
 * toast or shows the error and redraws the buttons. The coroutine scope lives only as long as the
 * screen's lifecycle.
 */
package com.dorvalio.automotive

import androidx.car.app.CarContext
import androidx.car.app.CarToast
import androidx.car.app.Screen
import androidx.car.app.model.Action
import androidx.car.app.model.Pane
import androidx.car.app.model.PaneTemplate
import androidx.car.app.model.Row
import androidx.car.app.model.Template
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.dorvalio.data.repository.DorvalioRepository
import com.dorvalio.data.repository.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class HazardDetailCarScreen(
    carContext: CarContext,
    private val hazardId: String,
    private val isRadar: Boolean,
    private val displayTitle: String,
    private val displaySubtitle: String,
) : Screen(carContext) {

    /**
     * The main dispatcher keeps the flag writes and the UI calls on the main thread. The
     * SupervisorJob stops one failed launch from cancelling the scope for later clicks.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private val repository = DorvalioRepository(carContext)
    /**
     * While true, the template shows only a loading pane with no buttons, so a second request
     * cannot start during the first.
     */
    private var actionInProgress = false

    init {
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            // Cancels pending repository calls, so their results never reach the screen manager
            // after the screen is gone.
            override fun onDestroy(owner: LifecycleOwner) = scope.cancel()
        })
    }

    override fun onGetTemplate(): Template {
        val pane = Pane.Builder()
        if (actionInProgress) {
            pane.setLoading(true)
        } else {
            pane.addRow(
                Row.Builder()
                    .setTitle(displayTitle)
                    .addText(displaySubtitle)
                    .build()
            )
            pane.addAction(
                Action.Builder()
                    .setTitle("✓ Potvrdi — još je tu")
                    .setOnClickListener { confirmHazard() }
                    .build()
            )
            pane.addAction(
                Action.Builder()
                    .setTitle("✗ Nije tu")
                    .setOnClickListener { reportHazard() }
                    .build()
            )
        }
        // The header title depends only on isRadar, while the row text comes from the caller.
        return PaneTemplate.Builder(pane.build())
            .setTitle(if (isRadar) "Detalji radara" else "Detalji patrole")
            .setHeaderAction(Action.BACK)
            .build()
    }

    private fun confirmHazard() {
        actionInProgress = true
        invalidate()
        scope.launch {
            val result = if (isRadar) repository.confirmRadar(hazardId) else repository.confirmPatrol(hazardId)
            // Cleared before branching, so the error branch's invalidate redraws the row and both
            // buttons. The success branch pops without redrawing.
            actionInProgress = false
            when (result) {
                is Result.Success -> {
                    CarToast.makeText(carContext, "Hvala na potvrdi!", CarToast.LENGTH_SHORT).show()
                    screenManager.pop()
                }
                is Result.Error -> { CarToast.makeText(carContext, result.message, CarToast.LENGTH_SHORT).show(); invalidate() }
                else -> {}
            }
        }
    }

    private fun reportHazard() {
        // Patrols cannot be reported as gone; they expire on their own.
        if (!isRadar) {
            // This path never touches the repository or the busy flag; it only explains and leaves
            // the screen.
            CarToast.makeText(carContext, "Patrole se automatski uklanjaju", CarToast.LENGTH_SHORT).show()
            screenManager.pop()
            return
        }
        actionInProgress = true
        invalidate()
        scope.launch {
            // Only radars reach this call, and the result is handled the same way as in
            // confirmHazard.
            val result = repository.reportRadar(hazardId)
            actionInProgress = false
            when (result) {
                is Result.Success -> {
                    CarToast.makeText(carContext, "Prijavljeno, hvala!", CarToast.LENGTH_SHORT).show()
                    screenManager.pop()
                }
                is Result.Error -> { CarToast.makeText(carContext, result.message, CarToast.LENGTH_SHORT).show(); invalidate() }
                else -> {}
            }
        }
    }
}
