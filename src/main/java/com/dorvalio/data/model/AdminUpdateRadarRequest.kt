/*
 * Every field is nullable and defaults to null, so a request can carry any subset of these radar
 * fields.
 */
package com.dorvalio.data.model

data class AdminUpdateRadarRequest(
    val type: String? = null,
    val speedLimit: Int? = null,
    val description: String? = null,
    val isVerified: Boolean? = null,
    val isActive: Boolean? = null
)
