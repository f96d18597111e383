package com.dorvalio.ui.screens


// Default content type for the reports list: no content type.
object FleetReportsTabNoContentType : (Any?) -> Nothing? {
    /**
     * Ignores the item and always yields null as its content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
