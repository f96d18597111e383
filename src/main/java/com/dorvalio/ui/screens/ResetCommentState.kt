/*
 * Success callback for a comment submission: empties the text and clears the submitting flag,
 * which switches SubmitIconContent back to the send icon.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState

internal class ResetCommentState(
    private val commentText: MutableState<String>,
    private val isSubmittingComment: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        commentText.value = ""
        isSubmittingComment.value = false
    }
}
