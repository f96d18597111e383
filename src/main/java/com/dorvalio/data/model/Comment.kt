/*
 * Gson reads id from the JSON key _id, and createdAt is kept as an unparsed String.
 */
package com.dorvalio.data.model

import com.google.gson.annotations.SerializedName

data class Comment(
    @SerializedName("_id") val id: String,
    val radarId: String,
    val userId: String,
    val username: String,
    val text: String,
    val createdAt: String
)
