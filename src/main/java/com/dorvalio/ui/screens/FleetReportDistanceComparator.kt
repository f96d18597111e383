package com.dorvalio.ui.screens

import com.dorvalio.data.model.FleetReport
import kotlin.comparisons.compareValues

// Orders reports by total distance, longest first.
class FleetReportDistanceComparator<T> : Comparator<T> {
    /**
     * Arguments are swapped for descending order; non-FleetReport values throw ClassCastException.
     */
    override fun compare(a: T, b: T): Int {
        return compareValues((b as FleetReport).totalDistanceKm, (a as FleetReport).totalDistanceKm)
    }
}
