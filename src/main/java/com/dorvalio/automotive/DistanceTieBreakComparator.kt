/*
 * Orders hazards by a given comparator, and when it calls two items equal, puts the nearer one
 * first.
 */
package com.dorvalio.automotive

import com.dorvalio.automotive.MainCarScreen.HazardItem

internal class DistanceTieBreakComparator(private val primary: Comparator<HazardItem>) : Comparator<HazardItem> {
    override fun compare(a: HazardItem, b: HazardItem): Int {
        val priorityComparison = primary.compare(a, b)
        if (priorityComparison != 0) return priorityComparison
        return a.distanceMeters.compareTo(b.distanceMeters)
    }
}
