/*
 * Forwards comment text for one fixed radar to the view model, passing the caller's success and
 * error callbacks through unchanged.
 */
package com.dorvalio.ui.screens

import com.dorvalio.data.model.Radar
import com.dorvalio.viewmodel.MapViewModel

internal class AddCommentHandler(
    private val viewModel: MapViewModel,
    private val radar: Radar,
) : (String, () -> Unit, (String) -> Unit) -> Unit {
    override fun invoke(
        text: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit,
    ) {
        viewModel.addComment(radar.id, text, onSuccess, onError)
    }
}
