/*
 * Fills a lazy list with one row per hazard item. Radar items get a RadarListRow whose actions go
 * to the MapViewModel: selection, plus edit and delete when the UI state reports an admin. Patrol
 * items get a PatrolListRow.
 */
package com.dorvalio.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import com.dorvalio.data.model.AdminUpdateRadarRequest
import com.dorvalio.viewmodel.MapUiState
import com.dorvalio.viewmodel.MapViewModel

internal class RadarListLazyColumnContent(
    private val items: List<HazardListItem>,
    private val uiState: State<MapUiState>,
    private val viewModel: MapViewModel,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        val list = items
        val state = uiState
        val model = viewModel
        // Rows are keyed by position (key null), so row identity follows the index. An item with
        // neither radar nor patrol renders nothing.
        scope.items(
            count = list.size,
            key = null,
            itemContent = { idx ->
                val item = list[idx]
                if (item.radar != null) {
                    // isAdmin is read from state.value inside each row, so the admin controls
                    // follow the current state. Edit and delete are null for non-admins, and
                    // errors from either call go to setError.
                    RadarListRow(
                        radar = item.radar,
                        distMeters = item.distMeters,
                        isAdmin = state.value.isAdmin,
                        onClick = RadarRowClick(model, item),
                        onAdminEdit = if (state.value.isAdmin) { { req: AdminUpdateRadarRequest ->
                            model.adminUpdateRadar(item.radar.id, req, AdminUpdateSuccessCallback) { msg: String ->
                                model.setError(msg)
                            }
                        } } else {
                            null
                        },
                        onAdminDelete = if (state.value.isAdmin) {
                            {
                                // Deletion passes an empty success callback, so only failures are
                                // surfaced.
                                model.adminDeleteRadar(item.radar.id, {}) { msg: String -> model.setError(msg) }
                            }
                        } else {
                            null
                        },
                    )
                } else if (item.patrol != null) {
                    PatrolListRow(patrol = item.patrol, distMeters = item.distMeters)
                }
            }
        )
    }
}

/**
 * Opens the detail sheet for the row's radar.
 */
internal class RadarRowClick(
    private val viewModel: MapViewModel,
    private val item: HazardListItem,
) : () -> Unit {
    override fun invoke() {
        // Click handlers are only built in the radar branch, so item.radar is set here.
        viewModel.selectRadar(item.radar)
    }
}
