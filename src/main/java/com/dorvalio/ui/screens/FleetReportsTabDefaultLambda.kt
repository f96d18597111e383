package com.dorvalio.ui.screens

import kotlin.jvm.internal.Lambda

// Default content type for the reports list: no content type.
object FleetReportsTabDefaultLambda : Lambda<Nothing?>(1), (Any?) -> Nothing? {
    /**
     * Ignores the item and always yields null as its content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
