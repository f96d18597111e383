/*
 * Renders a read-only text field with the chosen radar type's label, which anchors a dropdown
 * listing every RadarType value. The caller owns both states: radarType holds the selection, and
 * radarTypeMenuExpanded drives the trailing icon and whether the menu is shown. Choosing an item
 * stores it and closes the menu, while dismissing only closes it.
 */
package com.dorvalio.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.dorvalio.data.model.RadarType

@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun ExposedDropdownMenuBoxScope.RadarTypeDropdownBox(
    radarType: MutableState<RadarType>,
    radarTypeMenuExpanded: MutableState<Boolean>,
) {
    // onValueChange is empty because the field is read-only, so the value changes only through the
    // menu.
    OutlinedTextField(
        value = radarTypeLabel(radarType.value),
        onValueChange = {},
        readOnly = true,
        label = { Text("Vrsta") },
        trailingIcon = {
            ExposedDropdownMenuDefaults.TrailingIcon(expanded = radarTypeMenuExpanded.value)
        },
        modifier = Modifier
            .fillMaxWidth()
            .menuAnchor(),
    )
    // The ExposedDropdownMenuBoxScope receiver means this must be called inside an
    // ExposedDropdownMenuBox.
    ExposedDropdownMenu(
        expanded = radarTypeMenuExpanded.value,
        onDismissRequest = { radarTypeMenuExpanded.value = false },
    ) {
        // Items appear in RadarType declaration order.
        RadarType.values().forEach { t ->
            DropdownMenuItem(
                text = { Text(radarTypeLabel(t)) },
                onClick = {
                    radarType.value = t
                    radarTypeMenuExpanded.value = false
                },
            )
        }
    }
}
