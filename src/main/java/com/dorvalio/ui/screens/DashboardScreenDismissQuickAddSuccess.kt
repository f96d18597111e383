/*
 * Callback that calls the view model's dismissQuickAddSuccess with no arguments when invoked.
 */
package com.dorvalio.ui.screens

import com.dorvalio.viewmodel.MapViewModel

internal class DashboardScreenDismissQuickAddSuccess(private val viewModel: MapViewModel) :
        Function0<Unit> {
    override operator fun invoke() {
        viewModel.dismissQuickAddSuccess()
    }
}
