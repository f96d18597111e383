package com.dorvalio.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.dorvalio.data.db.entities.TripSessionEntity

/**
 * Implements Function1<LazyListScope, Unit>, so an instance can be passed wherever a lazy list
 * content lambda is expected; the state holders are read when it is invoked, not when it is built.
 */
internal class TripStatsLazyColumnContent(
    private val totalTripsState: MutableIntState, private val totalDistState: MutableDoubleState, private val avgDurationMin: Int,
    private val totalWarningsState: MutableIntState, private val sessionsState: MutableState<List<TripSessionEntity>>
) : Function1<LazyListScope, Unit> {
    /**
     * Items are emitted top to bottom in call order: header row, totals, summary, sessions
     * section, then either the placeholder or one card per session.
     */
    override fun invoke(scope: LazyListScope) {
        scope.item { TripStatsHeaderRow() }
        scope.item { TripStatsHeaderContent(totalTripsState, totalDistState) }
        scope.item { TripStatsSummaryContent(avgDurationMin, totalWarningsState) }
        scope.item { TripStatsSessionsContent(sessionsState) }
        // An empty list yields a single placeholder item instead of any cards.
        if (sessionsState.value.isEmpty()) {
            scope.item { TripStatsEmptyState() }
        } else {
            // The first finished session in the list is marked as the latest one
            val latestCompleted = sessionsState.value.firstOrNull { it.endTime != null }
            // No key is given, so cards are tracked by position; when no session has an endTime,
            // each id is compared with null.
            scope.items(sessionsState.value) { session ->
                TripSessionCard(session, session.id == latestCompleted?.id)
            }
        }
    }
}
