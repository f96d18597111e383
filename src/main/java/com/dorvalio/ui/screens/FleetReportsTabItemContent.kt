/*
 * Renders one lazy-list item by looking up the report at the given index and showing its
 * FleetReportCard.
 */
package com.dorvalio.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dorvalio.data.model.FleetReport

// Shows one card per fleet report.
class FleetReportsTabItemContent(
    private val reports: List<FleetReport>
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        FleetReportCard(reports[index])
    }
}
