package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import com.dorvalio.data.prefs.AppPreferences
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.osmdroid.tileprovider.modules.SqlTileWriter
import org.osmdroid.tileprovider.tilesource.XYTileSource
import org.osmdroid.util.MapTileIndex

/**
 * Downloads a region's map tiles for premium users; everyone else is sent to the paywall.
 */
internal class OfflineDownloadClick(
    private val isPremium: Boolean,
    private val onNavigateToPaywall: () -> Unit,
    private val regions: Map<String, List<Double>>,
    private val offlineScope: CoroutineScope,
    private val offlineRegionName: MutableState<String>,
    private val offlineDownloading: MutableState<Boolean>,
    private val offlineProgress: MutableFloatState,
    private val offlineDownloadJob: MutableState<Job?>,
) : () -> Unit {
    override fun invoke() {
        if (!isPremium) {
            onNavigateToPaywall()
            return
        }

        // An unknown region name does nothing and leaves the flags untouched.
        val regionName = offlineRegionName.value
        val regionBounds = regions[regionName] ?: return
        offlineDownloading.value = true
        offlineProgress.floatValue = 0f

        offlineDownloadJob.value = offlineScope.launch {
            downloadOfflineRegion(regionBounds) { p -> offlineProgress.floatValue = p }
            // The finished region is stored with its bounds, e.g. "42.5,15.7,45.3,19.7".
            AppPreferences.setOfflineRegion(regionName)
            AppPreferences.setOfflineBounds(regionBounds.joinToString(","))

            offlineDownloading.value = false
            offlineProgress.floatValue = 0f
        }
    }
}

/**
 * Saves the region's tiles for zoom 5..11 (at most 2000) through osmdroid's own SQLite tile cache,
 * where the map reads them; [onProgress] gets the share of tiles done, ending at 1.
 */
internal suspend fun downloadOfflineRegion(regionBounds: List<Double>, onProgress: (Float) -> Unit) {
    val client = OkHttpClient()
    val tileWriter = SqlTileWriter()
    // The same source as the map's (name and tile address), since the cache is keyed by its name.
    val tileSource = XYTileSource("Dorvalio", 0, 19, 256, ".png", arrayOf(AppPreferences.getTileUrl()))

    // Bounds are read as south, west, north, east; fewer than four values throw inside the
    // job.
    val south = regionBounds[0]
    val west = regionBounds[1]
    val north = regionBounds[2]
    val east = regionBounds[3]

    // Collect the region's tiles for zoom 5..11, at most 2000
    val tiles = mutableListOf<Tile>()
    for (z in 5..11) {
        val xMin = lngToTileX(west, z)
        val xMax = lngToTileX(east, z)
        // Tile rows grow southward, so the north edge gives the smaller y.
        val yMin = latToTileY(north, z)
        val yMax = latToTileY(south, z)
        for (x in xMin..xMax) {
            for (y in yMin..yMax) {
                tiles.add(Tile(z, x, y))
                // break leaves only the innermost loop, so each level checks the cap
                // again.
                if (tiles.size >= 2000) break
            }
            if (tiles.size >= 2000) break
        }
        if (tiles.size >= 2000) break
    }

    val total = tiles.size
    var completed = 0

    // Cached and failed tiles still count, so progress ends at 1; an empty list never
    // divides.
    for (tile in tiles) {
        // Stop cancels the job; the per-tile catch below must not swallow that.
        coroutineContext.ensureActive()
        try {
            val index = MapTileIndex.getTileIndex(tile.z, tile.x, tile.y)
            // execute() and the cache calls block, so they run on the IO dispatcher.
            withContext(Dispatchers.IO) {
                // Tiles already in the cache are not fetched again.
                if (!tileWriter.exists(tileSource, index)) {
                    val url = tileSource.getTileURLString(index)
                    val request = Request.Builder()
                        .url(url)
                        .header("User-Agent", "NasaPatrola/1.0")
                        .build()
                    client.newCall(request).execute().use { response ->
                        // Only successful responses are cached.
                        if (response.isSuccessful) {
                            response.body?.byteStream()?.let { tileWriter.saveFile(tileSource, index, it, null) }
                        }
                    }
                }
            }
        } catch (_: Exception) {
            // Skip failed tiles
        }
        completed++
        onProgress(completed.toFloat() / total.toFloat())
    }
}

/**
 * Web Mercator row: lat 0 at zoom 5 gives (1 - ln(0 + 1)/π) / 2 × 32 = 16.
 */
private fun latToTileY(lat: Double, zoom: Int): Int {
    val latRad = Math.toRadians(lat)
    val n = 1 shl zoom
    return ((1.0 - Math.log(Math.tan(latRad) + 1.0 / Math.cos(latRad)) / Math.PI) / 2.0 * n).toInt()
}

/**
 * lng 0 at zoom 5 gives (0 + 180) / 360 × 32 = 16.
 */
private fun lngToTileX(lng: Double, zoom: Int): Int {
    val n = 1 shl zoom
    return ((lng + 180.0) / 360.0 * n).toInt()
}
