/*
 * Wraps a single password string; it has no other fields.
 */
package com.dorvalio.data.model

data class DeleteAccountRequest(val password: String)
