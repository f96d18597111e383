/*
 * Every field is nullable and defaults to null, so a caller can fill in any subset of them.
 */
package com.dorvalio.data.model

data class UpdateProfileRequest(
    val username:        String?     = null,
    val phone:           String?     = null,
    val currentPassword: String?     = null,
    val newPassword:     String?     = null,
)
