/*
 * Draws the row contents of the radar type field from the current selection: a 16 dp dot in the
 * type's color, an 8 dp gap, the type's label, then a drop-down arrow. Because it reads
 * selectedType.value, the row redraws when the selection changes.
 */
package com.dorvalio.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dorvalio.data.model.RadarType

@Composable
internal fun RowScope.RadarTypeFieldContent(
    selectedType: MutableState<RadarType>
) {
    Box(
        modifier = Modifier
            .size(16.dp)
            .background(radarTypeColor(selectedType.value), CircleShape)
    )
    Spacer(Modifier.width(8.dp))
    Text(radarTypeLabel(selectedType.value))
    // The weighted spacer takes up the leftover width, which pushes the arrow to the row's end.
    Spacer(Modifier.weight(1f))
    Icon(Icons.Default.ArrowDropDown, null, modifier = Modifier.size(16.dp))
}
