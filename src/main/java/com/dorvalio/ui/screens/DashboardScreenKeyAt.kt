package com.dorvalio.ui.screens

// Maps a list index to the key of the item at that index.
public class DashboardScreenKeyAt(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>
) : Function1<Int, Any> {
    /**
     * The index must be within items, and key must give unique values.
     */
    override operator fun invoke(index: Int): Any = key.invoke(items.get(index))
}
