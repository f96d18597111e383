package com.dorvalio.ui.screens


// Default content type for the online members list: no content type.
object FleetOnlineTabNoContentType : (Any?) -> Nothing? {
    /**
     * Returns null whatever the item, so no row gets a distinct content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
