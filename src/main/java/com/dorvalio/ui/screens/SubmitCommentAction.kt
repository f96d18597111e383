/*
 * Starts a comment submission by marking it as in progress and passing the trimmed text to
 * onAddComment, together with ResetCommentState for success and CommentErrorCallback for errors.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState

internal class SubmitCommentAction(
    private val onAddComment: (text: String, onSuccess: () -> Unit, onError: (String) -> Unit) -> Unit,
    private val commentText: MutableState<String>,
    private val isSubmittingComment: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Text that is blank or only whitespace, such as three spaces, sends nothing and leaves
        // the submitting flag unchanged.
        if (commentText.value.isNotBlank()) {
            isSubmittingComment.value = true
            onAddComment(
                commentText.value.trim(),
                ResetCommentState(commentText, isSubmittingComment),
                CommentErrorCallback(isSubmittingComment),
            )
        }
    }
}
