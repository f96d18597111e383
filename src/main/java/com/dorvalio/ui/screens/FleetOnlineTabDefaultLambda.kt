package com.dorvalio.ui.screens

import kotlin.jvm.internal.Lambda

// Default content type for the online members list: no content type.
object FleetOnlineTabDefaultLambda : Lambda<Nothing?>(1), (Any?) -> Nothing? {
    /**
     * Returns null whatever the item, so no row gets a distinct content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
