/*
 * Callback object that asks the view model to load the profile.
 */
package com.dorvalio.ui.screens

import com.dorvalio.viewmodel.MapViewModel

internal class ProfileScreenReload(
    private val viewModel: MapViewModel
) : Function0<Unit> {
    override fun invoke() {
        viewModel.loadProfile()
    }
}
