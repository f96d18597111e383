/*
 * Does a blocking GET of mirror with encoded as the data parameter on the IO dispatcher, returning
 * the body text or null if there is none.
 */
package com.dorvalio.viewmodel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

internal suspend fun MapViewModel.tryOverpassBody(mirror: String, encoded: String): String? =
    withContext(Dispatchers.IO) {
        httpClient.newCall(
            Request.Builder().url("$mirror?data=$encoded")
                .header("User-Agent", "NasaPatrola/1.0").build()
        ).execute().use { it.body?.string() }
    }
