/*
 * The detail card's default type-vote handler, shared as one object that does nothing.
 */
package com.dorvalio.ui.screens

import com.dorvalio.data.model.RadarType

internal object RadarDetailNoOpVoteType : (RadarType) -> Unit {
    /**
     * Accepts any RadarType and does nothing with it.
     */
    override fun invoke(type: RadarType) {}
}
