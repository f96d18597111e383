/*
 * Carries the username, phone and password sent to register an account.
 */
package com.dorvalio.data.model

data class RegisterRequest(val username: String, val phone: String, val password: String)
