/*
 * Text-change callback that writes accepted edits into the shared comment state.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState

internal class CommentTextChange(
    private val commentText: MutableState<String>,
) : (String) -> Unit {
    // Input longer than 200 characters is ignored.
    override fun invoke(text: String) {
        // Text of exactly 200 characters is still accepted.
        if (text.length <= 200) commentText.value = text
    }
}
