/*
 * Draws the radar detail card with its report, vote and delete dialogs, plus a separate admin edit
 * form. RadarDetailCard keeps every UI flag and the comment draft as Compose state. It wires each
 * button to a callback object built from those state holders. The dialogs are composed after the
 * card and appear whenever their flag is true. Data enters only through parameters, and every
 * change leaves through the on… callbacks. AdminEditRadarDialog seeds its drafts from the radar
 * and hands one AdminUpdateRadarRequest to its onConfirm.
 */
package com.dorvalio.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dorvalio.data.model.AdminUpdateRadarRequest
import com.dorvalio.data.model.Comment
import com.dorvalio.data.model.Radar
import com.dorvalio.data.model.RadarType

/**
 * Radar detail: type, limit, confirmations and the user's speed against the limit; confirm, report
 * (after a dialog), vote a type, open in maps, comments; for admins edit and delete. The admin
 * actions show only when isAdmin is set and their callback is given. Dialog and draft state is kept
 * per radar id, so another radar starts clean.
 */
@Composable
fun RadarDetailCard(
    radar: Radar,
    comments: List<Comment>,
    isLoadingComments: Boolean,
    currentSpeedKmh: Float,
    isAdmin: Boolean,
    onConfirm: () -> Unit,
    onReport: () -> Unit,
    onDismiss: () -> Unit,
    onVoteType: (RadarType) -> Unit = RadarDetailNoOpVoteType,
    onAddComment: (String, () -> Unit, (String) -> Unit) -> Unit = RadarDetailNoOpAddComment,
    onAdminEdit: ((AdminUpdateRadarRequest) -> Unit)? = null,
    onAdminDelete: (() -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // Read once per composition and passed to OpenMapsAction as a plain argument.
    val context = LocalContext.current
    // Keyed on radar.id: a new id creates fresh state holders, while a refreshed Radar with the
    // same id keeps open dialogs and typed text. Plain remember is lost when this leaves the
    // composition, unlike saveable state.
    val showReportDialog = remember(radar.id) { mutableStateOf(false) }
    val showVoteDialog = remember(radar.id) { mutableStateOf(false) }
    val showComments = remember(radar.id) { mutableStateOf(false) }
    val commentText = remember(radar.id) { mutableStateOf("") }
    val isSubmittingComment = remember(radar.id) { mutableStateOf(false) }
    val showAdminEdit = remember(radar.id) { mutableStateOf(false) }
    val showAdminDeleteConfirm = remember(radar.id) { mutableStateOf(false) }
    // The result is nullable; the header shows the address line only when it is non-null.
    val address = rememberGeocodedAddress(radar.latitude, radar.longitude)
    // Strictly greater: with a limit of 50, 50.0 km/h is not over but 50.4 is, and 50.4 still
    // prints as 50 because toInt truncates.
    val isOverLimit = radar.speedLimit != null && currentSpeedKmh > radar.speedLimit

    // The Card fills the width allowed by the caller's modifier.
    Card(modifier = modifier.fillMaxWidth(), shape = RoundedCornerShape(20.dp)) {
        // Scrolls the whole card, so an expanded comment list scrolls together with the header;
        // unlike the flags above, this scroll state is not keyed on radar.id.
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // The sign comes from radarTypeToSignType, so several radar types can share one
                // sign.
                TrafficSignIcon(radarTypeToSignType(radar.type), Modifier.size(44.dp))
                // The weight takes the width left after the sign and the close button, which keeps
                // the close button at the row's end.
                Column(modifier = Modifier.weight(1f)) {
                    Text(radarTypeLabel(radar.type), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                    // isVerified is nullable; comparing it with true treats null as false.
                    if (radar.isVerified == true) {
                        Text("✓ Verificiran", color = Color(0xFF69F0AE), style = MaterialTheme.typography.labelSmall)
                    }
                    if (address != null) {
                        Text(address, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                    }
                }
                // Closing calls onDismiss directly and changes no local state.
                IconButton(onClick = onDismiss) { Icon(Icons.Default.Close, "Zatvori") }
            }
            // Confirmations and reports are always shown; the limit appears only when the radar
            // has one.
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                if (radar.speedLimit != null) {
                    Text("Ograničenje: ${radar.speedLimit} km/h", style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
                }
                Text("Potvrde: ${radar.confirmations}", style = MaterialTheme.typography.bodyMedium)
                Text("Prijave: ${radar.reports}", style = MaterialTheme.typography.bodyMedium)
            }
            // The user's speed is shown only against a known limit, red when over it.
            if (radar.speedLimit != null && currentSpeedKmh > 0f) {
                // A speed of zero or below hides this line, so a user standing still sees no
                // speed; toInt truncates, so 87.9 shows as 87.
                Text(
                    "Vaša brzina: ${currentSpeedKmh.toInt()} km/h",
                    color = if (isOverLimit) Color(0xFFFF5252) else MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                    fontWeight = if (isOverLimit) FontWeight.Bold else FontWeight.Normal
                )
            }
            // isNullOrBlank skips null, empty and whitespace-only descriptions, and its contract
            // smart-casts description to String for the Text below.
            if (!radar.description.isNullOrBlank()) {
                Text(radar.description, style = MaterialTheme.typography.bodyMedium)
            }

            // Equal weights split the confirm and report buttons evenly.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Confirming calls onConfirm directly, with no dialog in between.
                Button(
                    onClick = onConfirm,
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2E7D32))
                ) { ThumbUpContent() }
                // Reporting takes two steps: this button receives only the dialog flag, and
                // onReport is handed to the dialog's confirm button further down.
                OutlinedButton(
                    onClick = ShowReportDialogAction(showReportDialog),
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.error),
                    content = MapScreenSlots.reportButtonContent
                )
            }
            // The weighted Spacer pushes the admin buttons to the right end of the row.
            Row(verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = ShowVoteDialogAction(showVoteDialog), content = MapScreenSlots.voteTypeButtonContent)
                // OpenMapsAction gets the radar and the context; a new instance is built on every
                // recomposition.
                TextButton(onClick = OpenMapsAction(radar, context), content = MapScreenSlots.navigateButtonContent)
                Spacer(Modifier.weight(1f))
                // The button needs both the admin flag and a callback; the edit dialog below
                // checks the callback again because it is nullable.
                if (isAdmin && onAdminEdit != null) {
                    TextButton(onClick = ShowAdminEditAction(showAdminEdit), content = MapScreenSlots.editButtonContent)
                }
                // Delete follows the same rule; the confirm dialog further down tests only its
                // flag and passes the nullable callback on to AdminDeleteConfirmAction.
                if (isAdmin && onAdminDelete != null) {
                    TextButton(
                        onClick = ShowAdminDeleteConfirmAction(showAdminDeleteConfirm),
                        colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error),
                        content = MapScreenSlots.deleteButtonContent
                    )
                }
            }

            // ── Comments ───────────────────────
            Divider()
            // The count uses comments.size, so it shows even while the list is collapsed or still
            // loading.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Komentari (${comments.size})", style = MaterialTheme.typography.titleSmall, modifier = Modifier.weight(1f))
                // ToggleCommentsLabel is built from the same flag as the click action, and its
                // invoke runs with the RowScope as receiver.
                TextButton(onClick = ToggleCommentsAction(showComments)) { with(ToggleCommentsLabel(showComments)) { invoke() } }
            }
            // Collapsing removes these composables but not commentText, which is held above, so a
            // draft survives hiding and reopening.
            if (showComments.value) {
                // Order matters: loading wins over an empty or filled list, so existing comments
                // are hidden while loading is true.
                when {
                    isLoadingComments -> CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
                    comments.isEmpty() -> Text(
                        "Još nema komentara",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                    else -> comments.forEach { c ->
                        Column {
                            // Each comment is a plain Column inside the scrolled card, not a lazy
                            // item, so every comment is composed at once.
                            Text(c.username, style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.SemiBold)
                            Text(c.text, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
                // The send button is disabled while isSubmittingComment is true.
                // SubmitCommentAction gets onAddComment and both state holders. onAddComment takes
                // the text plus a success callback and an error callback.
                OutlinedTextField(
                    value = commentText.value,
                    onValueChange = CommentTextChange(commentText),
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("Napiši komentar...") },
                    singleLine = true,
                    trailingIcon = {
                        IconButton(
                            onClick = SubmitCommentAction(onAddComment, commentText, isSubmittingComment),
                            enabled = !isSubmittingComment.value
                        ) { SubmitIconContent(isSubmittingComment)() }
                    }
                )
            }
        }
    }

    // The dialogs are composed after the Card, outside it; AlertDialog opens its own window, so
    // its place in the tree does not change where it appears. ReportConfirmAction receives
    // onReport, onDismiss and the flag.
    if (showReportDialog.value) {
        AlertDialog(
            onDismissRequest = DismissReportDialogAction(showReportDialog),
            confirmButton = {
                TextButton(
                    onClick = ReportConfirmAction(onReport, onDismiss, showReportDialog),
                    colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error)
                ) { Text("Prijavi") }
            },
            dismissButton = { TextButton(onClick = DismissReportDialogAction(showReportDialog)) { Text("Odustani") } },
            title = { Text("Radar nije tu?") },
            text = { Text("Prijava uklanja radar s tvoje mape.") }
        )
    }

    // Lists every RadarType in enum order with its vote count from typeVotes, keyed by the enum
    // name; a missing map or entry counts as 0, so typeVotes {MOBILE=3} shows 3 for MOBILE and 0
    // for the rest.
    if (showVoteDialog.value) {
        AlertDialog(
            onDismissRequest = HideVoteDialogClick(showVoteDialog),
            confirmButton = { TextButton(onClick = HideVoteDialogClick(showVoteDialog)) { Text("Zatvori") } },
            title = { Text("Koji je ovo tip?") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Each button's click action gets the vote callback, its own type and the
                    // dialog flag.
                    RadarType.values().forEach { type ->
                        OutlinedButton(
                            onClick = VoteTypeClick(onVoteType, type, showVoteDialog),
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            // RadarOutlinedButtonContent returns a RowScope function, called here
                            // with the button's RowScope; the third argument marks the radar's
                            // current type.
                            RadarOutlinedButtonContent(type, radar.typeVotes?.get(type.name) ?: 0, type == radar.type)(this)
                        }
                    }
                }
            }
        )
    }

    // The lambda hands the request to onAdminEdit first and only then clears the flag, which
    // closes the dialog; AdminEditRadarDialog leaves closing to this caller.
    if (showAdminEdit.value && onAdminEdit != null) {
        AdminEditRadarDialog(
            radar = radar,
            onConfirm = { req -> onAdminEdit(req); showAdminEdit.value = false },
            onDismiss = { showAdminEdit.value = false }
        )
    }

    // The confirm path and both dismiss paths receive the same flag holder.
    if (showAdminDeleteConfirm.value) {
        AlertDialog(
            onDismissRequest = DismissAdminDeleteConfirmAction(showAdminDeleteConfirm),
            confirmButton = {
                TextButton(
                    onClick = AdminDeleteConfirmAction(onAdminDelete, showAdminDeleteConfirm),
                    colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error)
                ) { Text("Obriši") }
            },
            dismissButton = { TextButton(onClick = DismissAdminDeleteConfirmAction(showAdminDeleteConfirm)) { Text("Odustani") } },
            title = { Text("Obriši radar?") },
            text = { Text("Ova radnja se ne može poništiti.") }
        )
    }
}

/**
 * Admin form for one radar: type, speed limit, description, verified and active. Saving hands the
 * request to onConfirm; the caller closes the dialog.
 */
@Composable
fun AdminEditRadarDialog(
    radar: Radar,
    onConfirm: (AdminUpdateRadarRequest) -> Unit,
    onDismiss: () -> Unit
) {
    // Drafts are seeded from the radar once per id; later changes to a radar with the same id do
    // not reach these fields.
    val selectedType = remember(radar.id) { mutableStateOf(radar.type) }
    // The limit is edited as text: null becomes an empty string, and 60 becomes the text 60.
    val speedLimit = remember(radar.id) { mutableStateOf(radar.speedLimit?.toString() ?: "") }
    val description = remember(radar.id) { mutableStateOf(radar.description ?: "") }
    // A null isVerified starts the switch off.
    val isVerified = remember(radar.id) { mutableStateOf(radar.isVerified == true) }
    val isActive = remember(radar.id) { mutableStateOf(radar.isActive) }
    val showTypePicker = remember(radar.id) { mutableStateOf(false) }

    // SaveRadarAction receives onConfirm and all five draft holders, with the limit still held as
    // a string.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = SaveRadarAction(onConfirm, selectedType, speedLimit, description, isVerified, isActive)) {
                Text("Sačuvaj")
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Odustani") } },
        title = { Text("Uredi radar") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // The Box gives the DropdownMenu an anchor, so the menu opens at the type field.
                Box {
                    OutlinedCard(modifier = Modifier.fillMaxWidth().clickable(onClick = OpenTypePickerAction(showTypePicker))) {
                        Row(modifier = Modifier.padding(horizontal = 14.dp, vertical = 14.dp), verticalAlignment = Alignment.CenterVertically) {
                            RadarTypeFieldContent(selectedType)
                        }
                    }
                    // The menu is visible while showTypePicker is true; the open, close and select
                    // actions all receive that flag.
                    DropdownMenu(expanded = showTypePicker.value, onDismissRequest = CloseTypePickerAction(showTypePicker)) {
                        // Menu rows reuse radarTypeLabel and the sign mapping, so they match the
                        // card header.
                        RadarType.values().forEach { type ->
                            DropdownMenuItem(
                                text = { Text(radarTypeLabel(type)) },
                                leadingIcon = { TrafficSignIcon(radarTypeToSignType(type), Modifier.size(24.dp)) },
                                onClick = SelectRadarTypeAction(type, selectedType, showTypePicker)
                            )
                        }
                    }
                }
                // Bound to the string draft through SetSpeedLimitAction.
                OutlinedTextField(
                    value = speedLimit.value,
                    onValueChange = SetSpeedLimitAction(speedLimit),
                    label = { Text("Ograničenje (km/h)") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                // Not single-line, so the description can grow over several lines.
                OutlinedTextField(
                    value = description.value,
                    onValueChange = SetDescriptionAction(description),
                    label = { Text("Opis") },
                    modifier = Modifier.fillMaxWidth()
                )
                // The label takes the free width, which pushes each switch to the row's end.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Verificiran", modifier = Modifier.weight(1f))
                    Switch(checked = isVerified.value, onCheckedChange = SetVerifiedAction(isVerified))
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Aktivan", modifier = Modifier.weight(1f))
                    Switch(checked = isActive.value, onCheckedChange = SetActiveAction(isActive))
                }
            }
        }
    )
}
