/*
 * Composable content for the comment submit control, chosen from the shared submitting flag.
 */
package com.dorvalio.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class SubmitIconContent(
    private val isSubmittingComment: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // Reading the state here makes the composition track it, so when SubmitCommentAction sets
        // it the spinner shows, and when ResetCommentState clears it the send icon returns.
        if (isSubmittingComment.value) {
            // A 20 dp spinner with a 2 dp stroke shows while a submission is in progress.
            CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
        } else {
            // When nothing is submitting, the send icon is drawn in the theme's primary colour.
            Icon(
                Icons.Default.Send,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.primary,
            )
        }
    }
}
