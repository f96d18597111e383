package com.dorvalio.ui.screens

// Default content type for grid items: always null.
object QuickAddNullContentType : (Any?) -> Nothing? {
    /**
     * The item is ignored, so every item gets the same null type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
