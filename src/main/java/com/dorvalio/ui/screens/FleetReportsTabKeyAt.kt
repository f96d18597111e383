package com.dorvalio.ui.screens

import com.dorvalio.data.model.FleetReport

// Maps a list index to the key of the report at that position.
class FleetReportsTabKeyAt(
    private val key: (FleetReport) -> Any,
    private val reports: List<FleetReport>
) : (Int) -> Any {

    /**
     * Keys must be unique per report, and index must lie within reports.
     */
    override fun invoke(index: Int): Any {
        return key(reports[index])
    }
}
