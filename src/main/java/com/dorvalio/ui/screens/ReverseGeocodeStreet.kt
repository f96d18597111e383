/*
 * Reverse-geocodes coordinates on the IO dispatcher and returns the street and house number joined
 * by a space. It falls back to locality or sub-locality, and returns null when no address comes
 * back.
 */
package com.dorvalio.ui.screens

import android.content.Context
import android.location.Geocoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun reverseGeocodeStreet(context: Context, lat: Double, lng: Double): String? =
    withContext(Dispatchers.IO) {
        val geocoder = Geocoder(context)
        @Suppress("DEPRECATION")
        val addr = geocoder.getFromLocation(lat, lng, 1)?.firstOrNull()
        addr?.let { a ->
            listOfNotNull(a.thoroughfare, a.subThoroughfare).joinToString(" ").ifBlank { a.locality ?: a.subLocality }
        }
    }
