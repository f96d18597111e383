/*
 * Opens the radar's position through an ACTION_VIEW intent with a geo URI, started from the given
 * context.
 */
package com.dorvalio.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.dorvalio.data.model.Radar

internal class OpenMapsAction(
    private val radar: Radar,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        // The coordinates appear twice, as the point and as the query, so latitude 45.1 and
        // longitude 15.2 become geo:45.1,15.2?q=45.1,15.2.
        val uri = Uri.parse("geo:${radar.latitude},${radar.longitude}?q=${radar.latitude},${radar.longitude}")
        context.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }
}
