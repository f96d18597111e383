/*
 * The detail card's default comment handler: a shared function object that takes the text plus a
 * success callback and an error callback.
 */
package com.dorvalio.ui.screens

internal object RadarDetailNoOpAddComment : (String, () -> Unit, (String) -> Unit) -> Unit {
    /**
     * Ignores the text and both callbacks, so nothing is rendered or invoked.
     */
    override fun invoke(
        text: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit,
    ) {
    }
}
