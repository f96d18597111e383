package com.dorvalio.ui.screens

// Maps a list index to the content type of the item at that index.
public class DashboardScreenContentTypeAt(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    /**
     * An index outside items throws, so items must match the displayed list.
     */
    override operator fun invoke(index: Int): Any? = contentType.invoke(items.get(index))
}
