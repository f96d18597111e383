/*
 * Renders a screen for paying street parking by SMS. It asks the view model to load parking
 * cities, maps the active ones to local city, zone and ticket models, and lets the user pick a
 * city, zone, ticket type, duration and licence plate. The selections are chained: a new city
 * resets the zone, a new zone resets the ticket, and the offered durations are filtered by the
 * ticket's minimum minutes and maximum hours. From the chosen ticket and plate it fills the SMS
 * template, computes the price, and hands the message to a messaging app. The nearest city within
 * 15 km of the user is preselected.
 */
package com.dorvalio.ui.screens

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.Sms
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dorvalio.data.model.ParkingCityDto
import com.dorvalio.data.prefs.AppPreferences
import com.dorvalio.util.haversineMeters
import com.dorvalio.viewmodel.MapViewModel

/**
 * Each pair is a duration in minutes and its display label. Order matters: after filtering, the
 * first remaining entry becomes the fallback duration, and the first three entries fill the first
 * chip row.
 */
private val hourlyDurations: List<Pair<Int, String>> = listOf(
    30  to "30 min",
    60  to "1 sat",
    90  to "1.5 sat",
    120 to "2 sata",
    180 to "3 sata",
    240 to "4 sata"
)

/** Mapira backend DTO → lokalni model koji Compose koristi */
private fun ParkingCityDto.toLocal() = ParkingCity(
    name  = name,
    lat   = lat,
    lng   = lng,
    zones = zones.map { dto ->
        ParkingZone(
            id        = dto.zoneId,
            name      = dto.name,
            color     = try {
                // parseColor throws on a string it cannot read, so a malformed zone colour falls
                // back to a fixed colour and the rest of the mapping still completes.
                Color(android.graphics.Color.parseColor(dto.color))
            } catch (e: Exception) {
                Color(0xFF1976D2)
            },
            confirmed = dto.confirmed,
            note      = dto.note,
            tickets   = dto.tickets.map { ticket ->
                ParkingTicket(
                    label       = ticket.label,
                    price       = ticket.price,
                    smsNumber   = ticket.smsNumber,
                    smsTemplate = ticket.smsTemplate,
                    minMinutes  = ticket.minMinutes,
                    maxHours    = ticket.maxHours,
                    isDaily     = ticket.isDaily
                )
            }
        )
    }
)

/**
 * Returns early while loading or when there are no cities, so the selection state further down is
 * only created once a non-empty city list exists.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ParkingScreen(
    viewModel: MapViewModel,
    bottomPadding: androidx.compose.ui.unit.Dp = 0.dp,
    modifier: Modifier = Modifier
) {
    // Captured during composition because a CompositionLocal cannot be read inside the click
    // lambdas. The SMS intent and the toast both use this context.
    val context = LocalContext.current
    // Collection pauses while the lifecycle is below STARTED, and every new uiState triggers a
    // recomposition.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // Učitaj parking podatke kada se ekran otvori
    LaunchedEffect(Unit) { viewModel.loadParkingCities() }

    // Mapiraj DTO → lokalni model
    val cities = remember(uiState.parkingCities) {
        // The DTOs are mapped again only when parkingCities changes, not on every recomposition.
        // Inactive cities (the server sends them without zones) are not offered.
        uiState.parkingCities.filter { it.active }.map { it.toLocal() }
    }

    val userLat = uiState.userLat
    val userLng = uiState.userLng
    // A coordinate of exactly 0.0 on either axis is read as "no location yet". This hides the GPS
    // label and the distances in the city picker.
    val hasLocation = userLat != 0.0 && userLng != 0.0

    // Recomputed when the coordinates or the city list change. It takes the city with the smallest
    // haversine distance and keeps it only if that distance is under 15,000 m. For example, a
    // nearest city at 9,200 m is chosen, but one at 21,000 m gives null, and the first city is
    // used instead.
    val nearestCity = remember(userLat, userLng, cities) {
        if (!hasLocation || cities.isEmpty()) null
        else cities
            .minByOrNull { haversineMeters(userLat, userLng, it.lat, it.lng) }
            ?.takeIf { haversineMeters(userLat, userLng, it.lat, it.lng) < 15_000 }
    }

    // The spinner shows only while loading with nothing to display yet. A reload with cities
    // already present keeps the current content.
    if (uiState.isParkingLoading && cities.isEmpty()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
        return
    }

    // Reached when loading has finished with no active cities. Returning here guarantees that
    // cities.first() below never runs on an empty list.
    if (cities.isEmpty()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("Nema dostupnih gradova", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        return
    }

    // Keyed on nearestCity and cities. A new location fix or a reload resets the choice to the
    // nearest or first city, replacing any city the user picked manually.
    var selectedCity   by remember(nearestCity, cities) {
        mutableStateOf(nearestCity ?: cities.first())
    }
    // Keyed on the city, so each city change starts at its first zone. The calls to .first() here
    // and at 162 assume that every city has a zone and every zone has a ticket.
    var selectedZone   by remember(selectedCity) {
        mutableStateOf(selectedCity.zones.first())
    }
    // Keyed on the zone, so switching zones always starts at that zone's first ticket.
    var selectedTicket by remember(selectedZone) {
        mutableStateOf(selectedZone.tickets.first())
    }
    // Not keyed on the ticket, so the chosen minutes survive ticket changes and are only corrected
    // by the clamp below.
    var selectedMinutes by remember { mutableIntStateOf(60) }
    // The initial value is read once from preferences. Typing does not persist it; only the save
    // icon does.
    var plate           by remember { mutableStateOf(AppPreferences.getLicensePlate()) }
    var showCityPicker  by remember { mutableStateOf(false) }

    // Converts maxHours to minutes. A null value means there is no upper limit.
    val maxMin = selectedTicket.maxHours?.let { it * 60 }
    // For example, a ticket with minMinutes 60 and maxHours 2 gives maxMin 120, which leaves the
    // 60, 90 and 120 minute entries.
    val durations = hourlyDurations
        .filter { (min, _) -> min >= selectedTicket.minMinutes }
        .filter { (min, _) -> maxMin == null || min <= maxMin }

    // Snaps an out-of-range choice to the first allowed duration. This state write during
    // composition schedules another pass. For example, 240 min with a 2-hour ticket (minMinutes
    // 60) becomes 60. If nothing is allowed, the value is left unchanged.
    if (durations.isNotEmpty() && durations.none { it.first == selectedMinutes }) {
        selectedMinutes = durations.first().first
    }

    // The plate is trimmed, uppercased and stripped of spaces and hyphens, so "ri 1234-ab" becomes
    // "RI1234AB". {MIN} receives the minute count even for daily tickets. A template without these
    // placeholders is sent as written.
    val smsBody = selectedTicket.smsTemplate
        .replace("{PLATE}", plate.trim().uppercase().replace(" ", "").replace("-", ""))
        .replace("{MIN}",   selectedMinutes.toString())

    // Daily tickets cost their flat price. Otherwise the price is treated as hourly and scaled by
    // minutes, so 1.60 for 90 min gives 1.60 * 90 / 60.0 = 2.40. The 60.0 keeps the result
    // fractional.
    val cost = if (selectedTicket.isDaily) selectedTicket.price
               else selectedTicket.price * selectedMinutes / 60.0
    // Sending requires a non-blank plate and a non-blank SMS number for the ticket. The duration
    // list is not checked.
    val canSend = plate.isNotBlank() && selectedTicket.smsNumber.isNotBlank()

    // The scaffold's own padding is applied first, then bottomPadding, and only then the scroll,
    // so the padding stays outside the scrollable area.
    Scaffold(modifier = modifier, topBar = { CenterAlignedTopAppBar(title = { Text("Parking", fontWeight = FontWeight.Bold) }) }) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(bottom = bottomPadding)
                .verticalScroll(rememberScrollState())
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(18.dp)
            ) {

                // Tapping the button opens the city picker dialog at the end of this function.
                ParkingSection("GRAD") {
                    OutlinedButton(
                        onClick = { showCityPicker = true },
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp)
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.SpaceBetween
                        ) {
                            // An empty 24 dp spacer balances the 24 dp icon on the right, so the
                            // weighted name column stays visually centred.
                            Spacer(Modifier.width(24.dp))
                            Column(
                                horizontalAlignment = Alignment.CenterHorizontally,
                                modifier = Modifier.weight(1f)
                            ) {
                                Text(selectedCity.name, fontWeight = FontWeight.SemiBold)
                                // Matched by name, so the GPS hint appears only while the selected
                                // city is the nearest one.
                                if (hasLocation && nearestCity?.name == selectedCity.name) {
                                    Text(
                                        "Tvoj grad (GPS)",
                                        style = MaterialTheme.typography.labelSmall,
                                        color = MaterialTheme.colorScheme.primary
                                    )
                                }
                            }
                            Icon(Icons.Default.ExpandMore, null, modifier = Modifier.size(24.dp))
                        }
                    }
                }

                // The card is tinted with the zone colour at 12% alpha, while the dot beside the
                // name uses the full colour.
                ParkingSection("ZONA") {
                    Card(
                        shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(containerColor = selectedZone.color.copy(alpha = 0.12f))
                    ) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 16.dp, vertical = 12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(10.dp)
                        ) {
                            Box(
                                modifier = Modifier
                                    .size(12.dp)
                                    .clip(CircleShape)
                                    .background(selectedZone.color)
                            )
                            Text(selectedZone.name, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                            // Zones the data marks as not confirmed get a small secondary-coloured
                            // marker.
                            if (!selectedZone.confirmed)
                                Text("nepotvrđeno", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.secondary)
                        }
                    }
                    selectedZone.note?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }

                    // The zone list appears only when there is a real choice. A click sets both
                    // the zone and its first ticket in the same step.
                    if (selectedCity.zones.size > 1) {
                        selectedCity.zones.forEach { zone ->
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(8.dp))
                                    .clickable { selectedZone = zone; selectedTicket = zone.tickets.first() }
                                    .background(if (zone == selectedZone) zone.color.copy(alpha = 0.1f) else Color.Transparent)
                                    .padding(horizontal = 12.dp, vertical = 8.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(10.dp)
                            ) {
                                Box(modifier = Modifier.size(10.dp).clip(CircleShape).background(zone.color))
                                Text(zone.name, style = MaterialTheme.typography.bodySmall,
                                    fontWeight = if (zone == selectedZone) FontWeight.Bold else FontWeight.Normal,
                                    modifier = Modifier.weight(1f))
                                if (zone == selectedZone)
                                    Icon(Icons.Default.Check, null, modifier = Modifier.size(16.dp), tint = zone.color)
                            }
                        }
                    }
                }

                // The ticket type section is hidden when the zone offers a single ticket, which
                // then stays selected.
                if (selectedZone.tickets.size > 1) {
                    ParkingSection("TIP KARTE") {
                        selectedZone.tickets.forEach { ticket ->
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(8.dp))
                                    .clickable {
                                        // Only the ticket changes here. If the current minutes
                                        // fall outside the new ticket's range, the clamp at 173
                                        // fixes them on the next composition.
                                        selectedTicket = ticket
                                    }
                                    .background(if (ticket == selectedTicket) MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.4f) else Color.Transparent)
                                    .padding(horizontal = 12.dp, vertical = 10.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.SpaceBetween
                            ) {
                                Text(ticket.label, style = MaterialTheme.typography.bodySmall,
                                    fontWeight = if (ticket == selectedTicket) FontWeight.Bold else FontWeight.Normal)
                                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                    // String.format uses the default locale, so the decimal
                                    // separator may be a comma.
                                    Text("${String.format("%.2f", ticket.price)} EUR",
                                        style = MaterialTheme.typography.bodySmall,
                                        fontWeight = FontWeight.SemiBold,
                                        color = MaterialTheme.colorScheme.primary)
                                    if (ticket == selectedTicket)
                                        Icon(Icons.Default.Check, null, modifier = Modifier.size(16.dp), tint = MaterialTheme.colorScheme.primary)
                                }
                            }
                        }
                    }
                }

                // Daily tickets have no duration choice. The summary shows "cijeli dan" for them
                // instead.
                if (!selectedTicket.isDaily) {
                    ParkingSection("TRAJANJE") {
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
                            // The first three durations go in the first row and any others in a
                            // second row. Because every chip has weight(1f), a shorter row
                            // stretches its chips: with four entries, the fourth chip fills a row
                            // alone.
                            durations.take(3).forEach { (min, label) ->
                                DurationChip(label = label, selected = selectedMinutes == min, modifier = Modifier.weight(1f), onClick = { selectedMinutes = min })
                            }
                        }
                        if (durations.size > 3) {
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
                                durations.drop(3).forEach { (min, label) ->
                                    DurationChip(label = label, selected = selectedMinutes == min, modifier = Modifier.weight(1f), onClick = { selectedMinutes = min })
                                }
                            }
                        }
                    }
                }

                // Each keystroke updates the plate, which immediately recomputes the SMS body, the
                // summary and canSend.
                ParkingSection("REGISTARSKA TABLICA") {
                    OutlinedTextField(
                        value = plate,
                        onValueChange = { plate = it },
                        placeholder = { Text("npr. RI 1234 AB") },
                        leadingIcon = { Icon(Icons.Default.DirectionsCar, null) },
                        trailingIcon = {
                            IconButton(onClick = { AppPreferences.setLicensePlate(plate.trim()) }) {
                                // Saves the trimmed plate as typed, not the normalized form used
                                // in the SMS. The normalization is reapplied at every use.
                                Icon(Icons.Default.Save, "Spremi", tint = MaterialTheme.colorScheme.primary)
                            }
                        },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth()
                    )
                }

                // The card previews exactly the text the SMS intent will carry, plus a summary of
                // duration, price and plate.
                Card(
                    shape = RoundedCornerShape(14.dp),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.35f))
                ) {
                    Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text("SMS naredba:", style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant, letterSpacing = 1.2.sp)
                        Text(smsBody, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
                        Divider()
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                            // Looks up the label for the current minutes. If no duration is
                            // allowed, no entry matches and the field is empty.
                            ParkingSummaryItem("Trajanje", if (selectedTicket.isDaily) "cijeli dan" else durations.find { it.first == selectedMinutes }?.second ?: "")
                            ParkingSummaryItem("Cijena",  "${String.format("%.2f", cost)} EUR")
                            // Uses the same normalization as smsBody, so the two must be changed
                            // together.
                            ParkingSummaryItem("Tablica", plate.trim().uppercase().replace(" ", "").replace("-", ""))
                        }
                    }
                }

                // ACTION_SENDTO with an sms: URI opens a messaging app with the number and body
                // filled in, and the user sends it there. The body is URI-encoded so spaces and
                // symbols survive. Without a messaging app, a toast says so.
                Button(
                    onClick = {
                        val uri = Uri.parse("sms:${selectedTicket.smsNumber}?body=${Uri.encode(smsBody)}")
                        try { context.startActivity(Intent(Intent.ACTION_SENDTO, uri)) }
                        catch (_: ActivityNotFoundException) { Toast.makeText(context, "Nema aplikacije za slanje SMS-a", Toast.LENGTH_LONG).show() }
                    },
                    modifier = Modifier.fillMaxWidth().height(56.dp),
                    enabled = canSend,
                    shape = RoundedCornerShape(16.dp)
                ) {
                    Icon(Icons.Default.Sms, null, modifier = Modifier.size(22.dp))
                    Spacer(Modifier.width(8.dp))
                    Text("Pošalji SMS", fontWeight = FontWeight.Bold)
                }

                // A blank plate takes priority in the hint. Otherwise the only remaining reason is
                // a blank SMS number.
                if (!canSend) {
                    Text(
                        if (plate.isBlank()) "Unesi registarsku tablicu" else "SMS broj za ovu zonu nije potvrđen",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.fillMaxWidth(),
                        textAlign = TextAlign.Center
                    )
                }

                Spacer(Modifier.height(4.dp))
            }
        }
    }

    // The dialog is drawn outside the Scaffold and only while showCityPicker is true. Dismissing
    // it or tapping the close button clears the flag.
    if (showCityPicker) {
        AlertDialog(
            onDismissRequest = { showCityPicker = false },
            confirmButton = {
                TextButton(onClick = { showCityPicker = false }) { Text("Zatvori") }
            },
            title = { Text("Odaberi grad") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    // A distance is computed per city only when a location is known. Otherwise the
                    // row shows the name alone.
                    cities.forEach { city ->
                        val distM = if (!hasLocation) null
                                    else haversineMeters(userLat, userLng, city.lat, city.lng)
                        // Cities are matched by name, both here and in the GPS hint, so two cities
                        // with the same name would both show as selected.
                        val isSelected = city.name == selectedCity.name
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(10.dp))
                                .background(
                                    if (isSelected) MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.5f)
                                    else Color.Transparent
                                )
                                .clickable {
                                    // Sets the city, zone and ticket explicitly in that order. The
                                    // read of selectedZone on the next line already sees the zone
                                    // just assigned, so the ticket comes from the new city.
                                    selectedCity = city
                                    selectedZone = city.zones.first()
                                    selectedTicket = selectedZone.tickets.first()
                                    showCityPicker = false
                                }
                                .padding(horizontal = 12.dp, vertical = 10.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                city.name,
                                style = MaterialTheme.typography.bodyLarge,
                                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
                            )
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(6.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                if (distM != null) {
                                    // Distances under 1,000 m are shown as whole metres, and
                                    // larger ones as rounded kilometres. So 850.4 shows "850 m",
                                    // 1,600 shows "2 km", and 12,345 shows "12 km".
                                    val label = if (distM < 1000) "${distM.toInt()} m"
                                                else "${String.format("%.0f", distM / 1000)} km"
                                    Text(label,
                                        style = MaterialTheme.typography.labelSmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant)
                                }
                                if (isSelected)
                                    Icon(Icons.Default.Check, null, modifier = Modifier.size(16.dp), tint = MaterialTheme.colorScheme.primary)
                            }
                        }
                    }
                }
            }
        )
    }
}

/**
 * Places a small spaced-out caption above the given content, 8 dp apart. Every section of the
 * screen uses it.
 */
@Composable
private fun ParkingSection(title: String, content: @Composable () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(title, style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            letterSpacing = 1.2.sp)
        content()
    }
}

/**
 * The caller's modifier comes first, so the weight passed from the chip rows applies before the
 * clip, background and click handling.
 */
@Composable
private fun DurationChip(label: String, selected: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(10.dp))
            .background(if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant)
            .clickable(onClick = onClick)
            .padding(vertical = 10.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(label,
            color = if (selected) Color.White else MaterialTheme.colorScheme.onSurfaceVariant,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
            style = MaterialTheme.typography.labelMedium)
    }
}

/**
 * A two-line caption and value pair used in the summary row of the SMS preview card.
 */
@Composable
private fun ParkingSummaryItem(label: String, value: String) {
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(label, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(value, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
    }
}
