/*
 * Renders one lazy-list item by looking up the online member at the given index and showing its
 * FleetMemberCard.
 */
package com.dorvalio.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dorvalio.data.model.FleetMember

// Shows one card per online fleet member.
class FleetOnlineTabItemContent(
    private val onlineMembers: List<FleetMember>
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        FleetMemberCard(onlineMembers[index])
    }
}
