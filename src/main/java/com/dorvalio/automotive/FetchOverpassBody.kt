package com.dorvalio.automotive

import okhttp3.Request

// Blocking call; the response is closed once the body has been read.
internal fun MainCarScreen.fetchOverpassBody(mirror: String, encoded: String): String? {
    val req = Request.Builder()
        .url("$mirror?data=$encoded")
        .header("User-Agent", "Dorvalio/1.0")
        .build()
    return httpClient.newCall(req).execute().use { it.body?.string() }
}
