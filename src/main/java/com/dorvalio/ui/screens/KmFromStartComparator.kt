/*
 * Orders route radar entries by their distance from the route start, nearest first.
 */
package com.dorvalio.ui.screens

class KmFromStartComparator : Comparator<RouteRadarEntry> {
    /**
     * Double.compareTo returns zero for equal distances, so such entries count as tied.
     */
    override fun compare(a: RouteRadarEntry, b: RouteRadarEntry) = a.kmFromStart.compareTo(b.kmFromStart)
}
