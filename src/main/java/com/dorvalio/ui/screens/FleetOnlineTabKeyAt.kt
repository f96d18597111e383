package com.dorvalio.ui.screens

import com.dorvalio.data.model.FleetMember

// Maps a list index to the key of the online member at that position.
class FleetOnlineTabKeyAt(
    private val key: (FleetMember) -> Any,
    private val onlineMembers: List<FleetMember>
) : (Int) -> Any {

    /**
     * Keys must be unique per member, and index must lie within onlineMembers, or the lookup
     * throws.
     */
    override fun invoke(index: Int): Any {
        return key(onlineMembers[index])
    }
}
