/*
 * Callback for a failed comment submission that clears the shared submitting flag, so the user can
 * submit again.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState

internal class CommentErrorCallback(
    private val isSubmittingComment: MutableState<Boolean>,
) : (String) -> Unit {
    /**
     * On error the message is unused; the draft stays, only submitting ends.
     */
    override fun invoke(message: String) {
        isSubmittingComment.value = false
    }
}
