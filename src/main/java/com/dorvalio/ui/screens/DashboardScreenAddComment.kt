/*
 * Binds a radar and the view model into a three-argument callback that submits comment text for
 * that radar.
 */
package com.dorvalio.ui.screens

import com.dorvalio.data.model.Radar
import com.dorvalio.viewmodel.MapViewModel

internal class DashboardScreenAddComment(
    private val viewModel: MapViewModel,
    private val radar: Radar
) : Function3<String, Function0<Unit>, Function1<String, Unit>, Unit> {
    override operator fun invoke(
        text: String,
        onSuccess: Function0<Unit>,
        onError: Function1<String, Unit>
    ) {
        // Both outcome handlers reach the view model unchanged, so the caller decides what success
        // or failure does.
        viewModel.addComment(radar.id, text, onSuccess, onError)
    }
}
