package com.dorvalio.ui.screens

import com.dorvalio.data.model.FleetMember

// Maps a list index to the content type of the online member at that position.
class FleetOnlineTabContentTypeAt(
    private val contentType: (FleetMember) -> Any?,
    private val onlineMembers: List<FleetMember>
) : (Int) -> Any? {

    /**
     * Same bounds rule as the key mapping; unlike a key, a null result is allowed here.
     */
    override fun invoke(index: Int): Any? {
        return contentType(onlineMembers[index])
    }
}
