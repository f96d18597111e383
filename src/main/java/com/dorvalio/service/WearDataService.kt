package com.dorvalio.service

import android.content.Context
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.Wearable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Sends radar/speed data to the Wear OS watch via the Data Layer API.
 */
object WearDataService {

    private const val PATH_RADAR_ALERT = "/radar_alert"
    private const val KEY_SPEED_KMH = "speed_kmh"
    private const val KEY_RADAR_INFO = "radar_info"
    private const val KEY_IS_ALERT = "is_alert"
    private const val KEY_TIMESTAMP = "timestamp"

    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * Sends current speed + radar info to connected Wear devices.
     */
    fun sendRadarData(
        context: Context,
        speedKmh: Float,
        radarInfo: String?,
        isSpeedAlert: Boolean
    ) {
        // This runs on IO without waiting, so the caller returns before anything is sent.
        scope.launch {
            try {
                val putDataMapRequest = PutDataMapRequest.create(PATH_RADAR_ALERT).apply {
                    dataMap.putFloat(KEY_SPEED_KMH, speedKmh)
                    // Null radar info becomes an empty string, so the key is always set.
                    dataMap.putString(KEY_RADAR_INFO, radarInfo ?: "")
                    dataMap.putBoolean(KEY_IS_ALERT, isSpeedAlert)
                    dataMap.putLong(KEY_TIMESTAMP, System.currentTimeMillis()) // always unique = always triggers onDataChanged
                }

                // Urgent items are delivered right away instead of being batched.
                val putDataRequest = putDataMapRequest.asPutDataRequest()
                    .setUrgent()

                // The returned Task is not awaited, so the catch only sees errors thrown while
                // building or submitting.
                Wearable.getDataClient(context).putDataItem(putDataRequest)
            } catch (e: Exception) {
                // Wear not connected or other error - silently ignore
            }
        }
    }
}
