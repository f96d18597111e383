/*
 * Request body holding a chosen plan string plus an optional message that callers may omit.
 */
package com.dorvalio.data.model

data class SubscriptionRequestBody(val plan: String, val message: String = "")
