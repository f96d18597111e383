/*
 * Holds ad settings; built with no arguments, ads are disabled and the provider is admob.
 */
package com.dorvalio.data.model

data class AdsConfig(
    val enabled: Boolean = false,
    val provider: String = "admob",
    val bannerId: String? = null,
    val interstitialId: String? = null
)
