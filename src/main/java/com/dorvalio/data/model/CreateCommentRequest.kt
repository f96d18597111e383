/*
 * Wraps a single comment text string in one data class value.
 */
package com.dorvalio.data.model

data class CreateCommentRequest(
    val text: String
)
