package com.dorvalio.ui.screens

// Default content type for list items: none.
public object DashboardScreenLambda3_1_3_1_ItemsDefault1 : Function1<Any?, Nothing?> {
    /**
     * Returns null for every item, so no item gets its own content type.
     */
    override operator fun invoke(it: Any?): Nothing? = null
}
