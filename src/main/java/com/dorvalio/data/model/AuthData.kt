/*
 * Bundles a token string and a UserInfo object into one value.
 */
package com.dorvalio.data.model

data class AuthData(
    val token: String,
    val user: UserInfo
)
