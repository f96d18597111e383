package com.dorvalio.ui.screens

/**
 * Turns a list index into the key of the entry at that index.
 */
class RouteRadarItemKeyLambda(
    private val key: (RouteRadarEntry) -> Any,
    private val entries: List<RouteRadarEntry>,
) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException when p1 is outside entries.
     */
    override fun invoke(p1: Int): Any = key(entries[p1])
}
