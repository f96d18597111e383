/*
 * Click handler that stops an offline region download and resets the shared Compose state.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

internal class CancelOfflineDownload(
    private val offlineDownloadJob: MutableState<Job?>,
    private val offlineDownloading: MutableState<Boolean>,
    private val offlineProgress: MutableFloatState,
) : () -> Unit {
    override fun invoke() {
        offlineDownloadJob.value?.cancel()
        // Reset here because a cancelled job stops inside the download and never reaches its own
        // reset of these flags.
        offlineDownloading.value = false
        offlineProgress.floatValue = 0f
    }
}
