/*
 * Routes an admin update failure message into the view model's error state.
 */
package com.dorvalio.ui.screens

import com.dorvalio.viewmodel.MapViewModel

internal class AdminUpdateErrorHandler(
    private val viewModel: MapViewModel,
) : (String) -> Unit {
    override fun invoke(msg: String) {
        viewModel.setError(msg)
    }
}
