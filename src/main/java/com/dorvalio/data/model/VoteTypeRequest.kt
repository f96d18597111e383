/*
 * Request body carrying a single suggested type string for a vote.
 */
package com.dorvalio.data.model

data class VoteTypeRequest(val suggestedType: String)
