/*
 * A generic envelope that pairs a success flag with typed data, a nullable error and an optional
 * message.
 */
package com.dorvalio.data.model

data class ApiResponse<T>(
    val success: Boolean,
    val data: T,
    val error: String?,
    val message: String? = null
)
