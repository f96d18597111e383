package com.dorvalio.ui.screens

import com.dorvalio.data.model.FleetReport

// Maps a list index to the content type of the report at that position.
class FleetReportsTabContentTypeAt(
    private val contentType: (FleetReport) -> Any?,
    private val reports: List<FleetReport>
) : (Int) -> Any? {

    /**
     * Index must be below reports.size; a null result is a valid content type.
     */
    override fun invoke(index: Int): Any? {
        return contentType(reports[index])
    }
}
