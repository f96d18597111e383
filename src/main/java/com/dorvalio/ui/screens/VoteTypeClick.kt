/*
 * Click handler that submits a vote for one radar type, then closes the vote dialog by clearing
 * the shared flag.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState

import com.dorvalio.data.model.RadarType

internal class VoteTypeClick(
    private val onVoteType: (RadarType) -> Unit,
    private val type: RadarType,
    private val showVoteDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        onVoteType(type)
        showVoteDialog.value = false
    }
}
