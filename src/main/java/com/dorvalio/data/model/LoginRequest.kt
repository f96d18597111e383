package com.dorvalio.data.model

/**
 * login holds either the username or the phone number; the server matches it against both.
 */
data class LoginRequest(val login: String, val password: String)
