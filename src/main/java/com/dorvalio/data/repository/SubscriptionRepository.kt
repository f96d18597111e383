/*
 * Holds the last fetched subscription in memory so plan checks answer synchronously. refresh() is
 * the only method that fills the cache, and it fetches on the IO dispatcher. Every read helper
 * goes through getCurrent(), which gives a default SubscriptionInfo until something is cached.
 * clear() resets both fields.
 */
package com.dorvalio.data.repository

import com.dorvalio.data.api.RetrofitClient
import com.dorvalio.data.model.SubscriptionInfo
import com.dorvalio.data.model.SubscriptionPlan
import com.dorvalio.data.prefs.AppPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * In-memory cache of the current subscription so checks
 * don't hit the network every time.
 */
object SubscriptionRepository {

    private var cached: SubscriptionInfo? = null
    private var lastFetchMs: Long = 0
    private const val CACHE_TTL_MS = 5 * 60 * 1000L // 5 min

    // ── Public reads ─────────────────────────────────────────
    fun getCurrent(): SubscriptionInfo = cached ?: SubscriptionInfo()

    fun isPremium(): Boolean = getCurrent().isPremiumOrAbove()

    fun isBusiness(): Boolean = getCurrent().isBusiness()

    /** Fetches the latest from the backend. Returns the cached instance (or a default) on any error. */
    suspend fun refresh(): SubscriptionInfo = withContext(Dispatchers.IO) {
        val now = System.currentTimeMillis()
        // With the 300000 ms TTL, a fetch stamped at 1000 is reused until 300999, and at 301000
        // the backend is called again.
        if (cached != null && now - lastFetchMs < CACHE_TTL_MS) return@withContext cached!!

        if (AppPreferences.getAuthToken() == null) {
            cached = SubscriptionInfo()
            return@withContext cached!!
        }

        try {
            val response = RetrofitClient.api.getSubscription()
            if (response.isSuccessful && response.body()?.success == true) {
                val info = response.body()!!.data!!.toDomain()
                cached = info
                // The timestamp moves only on success, so failed fetches never extend the TTL
                // window.
                lastFetchMs = now
                info
            } else cached ?: SubscriptionInfo()
        } catch (_: Exception) {
            cached ?: SubscriptionInfo()
        }
    }

    fun isPremiumOrAbove(): Boolean = getCurrent().isPremiumOrAbove()
    fun isBusinessPlan(): Boolean   = getCurrent().isBusiness()
    /**
     * Any plan other than PREMIUM or BUSINESS is labelled Free.
     */
    fun planName(): String           = when (getCurrent().plan) {
        SubscriptionPlan.PREMIUM  -> "Premium"
        SubscriptionPlan.BUSINESS -> "Business"
        else                      -> "Free"
    }

    /**
     * With cached null, the next refresh bypasses the TTL and, if a token is stored, calls the
     * backend.
     */
    fun clear() {
        cached = null
        lastFetchMs = 0
    }
}
