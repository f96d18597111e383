package com.dorvalio.ui.screens

/**
 * Turns a list index into the key of the entry at that index.
 */
class RouteRadarItemKeyAt(
    private val key: (RouteRadarEntry) -> Any,
    private val entries: List<RouteRadarEntry>,
) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException when index is outside entries.
     */
    override fun invoke(index: Int): Any = key(entries[index])
}
