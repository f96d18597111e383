/*
 * Holds fixed composable lambdas for a dashboard's lazy list rows and a button label. Because they
 * are vals in an object, each one is created once and every use shares that instance.
 */
package com.dorvalio.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object DashboardScreenSlots {
    internal val emptyItem: @Composable LazyItemScope.() -> Unit = {
    }

    /**
     * The Int receives the item index and is ignored, so this fits indexed item slots that should
     * draw nothing.
     */
    internal val emptyIndexedItem: @Composable LazyItemScope.(Int) -> Unit = {
    }

    internal val radarAheadLabel: @Composable LazyItemScope.() -> Unit = {
        SectionLabel("RADAR NAPRIJED")
    }

    internal val trafficAheadLabel: @Composable LazyItemScope.() -> Unit = {
        SectionLabel("SAOBRAĆAJ NAPRIJED")
    }

    internal val allClearItem: @Composable LazyItemScope.() -> Unit = {
        AllClearCard()
    }

    /**
     * RowScope receiver matches a button content slot; the label colour is fixed here.
     */
    internal val okButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = "OK", color = Color(0xFF69F0AE))
    }
}
