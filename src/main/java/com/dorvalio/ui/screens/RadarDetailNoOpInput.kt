package com.dorvalio.ui.screens

internal object RadarDetailNoOpInput : (String, () -> Unit, (String) -> Unit) -> Unit {
    /**
     * Ignores the text and both callbacks, so nothing is rendered or invoked.
     */
    override fun invoke(
        text: String,
        onAction: () -> Unit,
        onTextChange: (String) -> Unit,
    ) {
    }
}
