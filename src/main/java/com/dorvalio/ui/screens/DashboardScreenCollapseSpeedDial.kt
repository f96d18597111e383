/*
 * Callback that writes false into a Compose state shared with its creator, so readers of it
 * recompose.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState

internal class DashboardScreenCollapseSpeedDial(private val fabExpanded: MutableState<Boolean>) :
        Function0<Unit> {
    override operator fun invoke() {
        fabExpanded.value = false
    }
}
