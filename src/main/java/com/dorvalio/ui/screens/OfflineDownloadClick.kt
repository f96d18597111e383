package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.osmdroid.config.Configuration
import org.osmdroid.tileprovider.tilesource.TileSourceFactory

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
        val regionBounds = regions[offlineRegionName.value] ?: return
        offlineDownloading.value = true
        offlineProgress.floatValue = 0f

        offlineDownloadJob.value = offlineScope.launch {
            val client = OkHttpClient()
            val cacheDir = Configuration.getInstance().osmdroidTileCache
            val tileSource = TileSourceFactory.MAPNIK
            val sourceName = tileSource.name()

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
                try {
                    // Check cache file
                    val file = File(cacheDir, "${sourceName}/${tile.z}/${tile.x}/${tile.y}.tile")
                    // Tiles already on disk are not fetched again.
                    if (!file.exists()) {
                        file.parentFile?.mkdirs()
                        val url =
                            "https://tile.openstreetmap.org/${tile.z}/${tile.x}/${tile.y}.png"
                        val request = Request.Builder()
                            .url(url)
                            .header("User-Agent", "NasaPatrola/1.0")
                            .build()
                        // execute() blocks, so the call runs on the IO dispatcher.
                        withContext(Dispatchers.IO) {
                            client.newCall(request).execute().use { response ->
                                response.body?.bytes()?.let { bytes ->
                                    file.writeBytes(bytes)
                                }
                            }
                        }
                    }
                } catch (_: Exception) {
                    // Skip failed tiles
                }
                completed++
                offlineProgress.floatValue = completed.toFloat() / total.toFloat()
            }

            offlineDownloading.value = false
            offlineProgress.floatValue = 0f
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
}
