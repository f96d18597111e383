package com.dorvalio.ui.screens

import com.dorvalio.data.model.FleetReport

// Orders reports by total distance, longest first.
class FleetReportDistanceComparator : Comparator<FleetReport> {
    /**
     * Arguments are swapped for descending order.
     */
    override fun compare(a: FleetReport, b: FleetReport): Int {
        return compareValues(b.totalDistanceKm, a.totalDistanceKm)
    }
}
