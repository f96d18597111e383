/*
 * Click handler that opens the patrol's coordinates in a map app through a geo URI and a view
 * intent.
 */
package com.dorvalio.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.dorvalio.data.model.Patrol

internal class OpenPatrolInMapsClick(
    private val patrol: Patrol,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        // The q parameter repeats the same coordinates as a query.
        val uri =
            Uri.parse("geo:${patrol.latitude},${patrol.longitude}?q=${patrol.latitude},${patrol.longitude}")
        // startActivity throws ActivityNotFoundException when no app handles the URI.
        context.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }
}
