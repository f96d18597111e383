package com.dorvalio.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.dorvalio.data.db.entities.TripSessionEntity

internal class TripStatsLazyColumnContent(
    private val totalTripsState: MutableIntState, private val totalDistState: MutableDoubleState, private val avgDurationMin: Int,
    private val totalWarningsState: MutableIntState, private val sessionsState: MutableState<List<TripSessionEntity>>
) : Function1<LazyListScope, Unit> {
    override fun invoke(LazyColumn: LazyListScope) {
        LazyColumn.item { TripStatsHeaderRow() }
        LazyColumn.item { TripStatsHeaderContent(totalTripsState, totalDistState) }
        LazyColumn.item { TripStatsSummaryContent(avgDurationMin, totalWarningsState) }
        LazyColumn.item { TripStatsSessionsContent(sessionsState) }
        // Reading sessionsState.value inside the list builder rebuilds the items whenever sessions
        // change. An empty list shows a single empty-state item instead of cards.
        if (sessionsState.value.isEmpty()) {
            LazyColumn.item { TripStatsEmptyState() }
        } else {
            // The first finished session in the list is marked as the latest one
            val latestCompleted = sessionsState.value.firstOrNull { it.endTime != null }
            // These items have no keys, so they are tracked by position. latestCompleted is null
            // when no session has an endTime.
            LazyColumn.items(sessionsState.value) { session ->
                TripSessionCard(session, session.id == latestCompleted?.id)
            }
        }
    }
}
