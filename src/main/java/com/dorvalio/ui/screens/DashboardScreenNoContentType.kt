package com.dorvalio.ui.screens

// Default content type for list items: none.
public object DashboardScreenNoContentType : Function1<Any?, Nothing?> {
    /**
     * Returns null for every item, so no item gets its own content type.
     */
    override operator fun invoke(item: Any?): Nothing? = null
}
