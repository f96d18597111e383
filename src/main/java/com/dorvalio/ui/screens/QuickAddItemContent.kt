/*
 * Composable grid item content that shows the quick type at the given index as a button; clicking
 * it adds a radar of that entry's type.
 */
package com.dorvalio.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import com.dorvalio.data.model.RadarType

class QuickAddItemContent(
    private val items: List<QuickType>,
    private val onAddRadar: (RadarType) -> Unit,
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        val type = items[index]
        QuickTypeButton(
            type = type,
            onClick = { onAddRadar(type.type) },
        )
    }
}
