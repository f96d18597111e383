/*
 * Builds the offline map section of a screen: a header, a short description, a region picker and
 * either a download button or a progress bar with a stop button. The class keeps no state of its
 * own. The caller creates the MutableState holders, the scope and the callbacks and passes them
 * in, so this UI and the download code read and write the same values. Composition reads those
 * holders, so when the caller or the click handlers change the downloading flag, the progress or
 * the region name, the section recomposes and switches between its two layouts.
 */
package com.dorvalio.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Offline mape sekcija - ikona, naslov, opis, dropdown, dugme.
 */
class OfflineMapsColumnContent(
    private val offlineDownloadJob: MutableState<Job?>,
    private val offlineDownloading: MutableState<Boolean>,
    private val offlineProgress: MutableFloatState,
    private val regions: Map<String, List<Double>>,
    private val isPremium: Boolean,
    private val showRegionMenu: MutableState<Boolean>,
    private val offlineRegionName: MutableState<String>,
    private val onNavigateToPaywall: () -> Unit,
    private val offlineScope: CoroutineScope,
) {
    /**
     * Declared as a ColumnScope extension, so it can only be called from inside a parent Column's
     * content; the body draws its own padded Column with 8 dp gaps between rows.
     */
    @Composable
    fun ColumnScope.OfflineMapsContent() {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The icon and the title dim when isPremium is false, but the download button
                // below stays enabled for non-premium users and gets isPremium and
                // onNavigateToPaywall through its click handler.
                Icon(
                    imageVector = Icons.Default.Download,
                    contentDescription = null,
                    tint = if (isPremium) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.4f)
                )
                Text(
                    text = "Offline mapa",
                    color = if (isPremium) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f),
                    style = MaterialTheme.typography.titleSmall,
                )
            }
            Text(
                text = "Preuzmi tile-ove odabrane regije za korištenje bez interneta (zoom 5-11).",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            // The Box anchors the DropdownMenu to the full-width OutlinedButton, so the menu opens
            // at the button.
            Box {
                OutlinedButton(
                    onClick = { showRegionMenu.value = !showRegionMenu.value },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(offlineRegionName.value)
                }
                // The menu's visibility is driven only by showRegionMenu. The button above toggles
                // it, so a second tap closes the menu, and a tap outside resets it to false.
                DropdownMenu(
                    expanded = showRegionMenu.value,
                    onDismissRequest = { showRegionMenu.value = false },
                ) {
                    // RegionDropdownItems receives the regions map together with the same name and
                    // menu-visibility holders the button reads.
                    RegionDropdownItems(regions, offlineRegionName, showRegionMenu)
                }
            }
            // Exactly one branch is shown at a time: the progress bar and Stop while downloading,
            // otherwise the Preuzmi button.
            if (offlineDownloading.value) {
                LinearProgressIndicator(progress = offlineProgress.value, modifier = Modifier.fillMaxWidth())
                // The percentage is truncated, not rounded. For example, progress 0.376f gives
                // 37.6 and shows 37%, and 0.999f still shows 99%.
                Text("Preuzimanje: ${(offlineProgress.value * 100).toInt()}%", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                // Stop clears the state right away instead of waiting for the cancelled job.
                OutlinedButton(
                    onClick = CancelOfflineDownload(offlineDownloadJob, offlineDownloading, offlineProgress),
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Icon(Icons.Default.Stop, contentDescription = null)
                    Spacer(Modifier.width(8.dp))
                    Text("Stop")
                }
            } else {
                // The button is enabled only when the current label is a key of regions. If
                // offlineRegionName holds text that is not a key, such as a prompt, Preuzmi cannot
                // be pressed.
                val regionSelected = regions.containsKey(offlineRegionName.value)
                // Button lays out its content in a Row, which is why this lambda has a RowScope
                // receiver; the icon, the 8 dp spacer and the label sit side by side.
                val offlineRegionButtonTextLambda: @Composable RowScope.() -> Unit = {
                    Icon(Icons.Default.Download, contentDescription = null)
                    Spacer(Modifier.width(8.dp))
                    Text("Preuzmi")
                }
                // A new OfflineDownloadClick is built on every recomposition from the current
                // isPremium value and the shared state holders.
                Button(
                    onClick = OfflineDownloadClick(isPremium, onNavigateToPaywall, regions, offlineScope, offlineRegionName, offlineDownloading, offlineProgress, offlineDownloadJob),
                    modifier = Modifier.fillMaxWidth(),
                    enabled = regionSelected,
                    content = offlineRegionButtonTextLambda,
                )
            }
        }
    }
}
