/*
 * Lazy-list item content that renders a card for one patrol with its distance in meters, both
 * fixed at construction.
 */
package com.dorvalio.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dorvalio.data.model.Patrol

internal class DashboardScreenPatrolAheadItem(
    private val nearestPatrol: Patrol,
    private val dist: Double
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        PatrolAheadCard(
            patrol = nearestPatrol,
            distanceMeters = dist,
        )
    }
}
