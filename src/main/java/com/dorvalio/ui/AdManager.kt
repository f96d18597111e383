package com.dorvalio.ui

import android.content.Context
import android.util.Log
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.dorvalio.data.api.RetrofitClient
import com.dorvalio.data.prefs.AppPreferences
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

object AdManager {

    // Fallback banner ad unit ID
    private const val FALLBACK_BANNER_ID = "ca-app-pub-0000000000000000/0000000000"

    private var initialized = false

    fun init(context: Context) {
        // Runs at most once per process; later calls, such as after an activity is recreated,
        // return here.
        if (initialized) return
        MobileAds.initialize(context) {
            Log.d("AdManager", "AdMob initialized")
        }
        // The flag is set right away, before the SDK's completion callback has fired.
        initialized = true
        
        // Use the fallback ID and enable ads if no banner ID is stored yet
        if (AppPreferences.getAdBannerId().isBlank()) {
            // Ads are switched on only when no banner ID is stored yet. If an ID already exists,
            // the stored enabled flag is left alone.
            AppPreferences.setAdBannerId(FALLBACK_BANNER_ID)
            AppPreferences.setAdsEnabled(true)
        }
    }

    /**
     * On a failed response, a missing body or data, or any exception, the stored settings stay
     * unchanged.
     */
    suspend fun fetchConfig() {
        try {
            val response = RetrofitClient.api.getAdsConfig()
            if (response.isSuccessful) {
                response.body()?.data?.let { config ->
                    AppPreferences.setAdsEnabled(config.enabled)
                    // If API returns empty ID, use the fallback ID
                    val bannerId = if (config.bannerId.isNullOrBlank()) {
                        // A null or blank ID is replaced, so a successful fetch never stores a
                        // blank ID.
                        FALLBACK_BANNER_ID
                    } else {
                        config.bannerId
                    }
                    AppPreferences.setAdBannerId(bannerId)
                }
            }
        } catch (_: Exception) {
            // ignore; the stored config stays as it is
        }
    }
}

@Composable
fun AdBanner(modifier: Modifier = Modifier) {
    // Both values are read when the banner is composed. A fetch that finishes later only takes
    // effect on a later composition.
    val adsEnabled = AppPreferences.getAdsEnabled()
    val adId = AppPreferences.getAdBannerId()
    // Hide the banner when ads are disabled or no banner ID is stored
    if (!adsEnabled || adId.isBlank()) return

    AndroidView(
        modifier = modifier
            .fillMaxWidth()
            .height(50.dp),
        factory = { ctx ->
            AdView(ctx).apply {
                setAdSize(AdSize.BANNER)
                // The factory runs once per view, so a changed ID does not reach a banner that is
                // already shown. The ID is set before loadAd.
                adUnitId = adId
                loadAd(AdRequest.Builder().build())
            }
        }
    )
}
