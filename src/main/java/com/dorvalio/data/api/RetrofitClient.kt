/*
 * Builds the single OkHttp client and the lazily created Retrofit implementation of DorvalioApi.
 * Every request passes through an interceptor that adds device headers and, when a token exists, a
 * bearer Authorization header.
 */
package com.dorvalio.data.api

import android.os.Build
import com.dorvalio.data.prefs.AppPreferences
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {

    /**
     * trim removes the stray space when the manufacturer or model is empty.
     */
    private val deviceName: String by lazy {
        "${Build.MANUFACTURER} ${Build.MODEL}".trim()
    }

    /**
     * runCatching means any exception from reading preferences sends "unknown" instead of failing
     * the request.
     */
    private val deviceIdInterceptor = Interceptor { chain ->
        val deviceId = runCatching { AppPreferences.getDeviceId() }.getOrDefault("unknown")
        val builder = chain.request().newBuilder()
            .addHeader("X-Device-ID", deviceId)
            .addHeader("X-Device-Name", deviceName)
        // A null token or a failed read simply omits the Authorization header.
        val token = runCatching { AppPreferences.getAuthToken() }.getOrNull()
        if (token != null) builder.addHeader("Authorization", "Bearer $token")
        chain.proceed(builder.build())
    }

    private val loggingInterceptor = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.BASIC
    }

    val httpClient: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(deviceIdInterceptor)
        .addInterceptor(loggingInterceptor)
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * The base URL is read once, on first access; later preference changes do not affect this
     * instance.
     */
    val api: DorvalioApi by lazy {
        Retrofit.Builder()
            .baseUrl(AppPreferences.getApiBaseUrl())
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(DorvalioApi::class.java)
    }
}
