/*
 * Shows a scrolling consent screen that must be passed before the caller continues: a header,
 * three legal cards, two consent checkboxes and an accept button. Both checkbox flags live in
 * local remembered state, and the button is enabled only when both are true. On click it records
 * acceptance through AppPreferences and then calls onAccept. Section bodies come from
 * DisclaimerScreenSlots and are drawn inside LegalSection's column. LegalSubtitle and LegalItem
 * are internal so that module code can build such bodies, and ConsentCheckbox holds no state of
 * its own.
 */
package com.dorvalio.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material.icons.filled.PrivacyTip
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorvalio.data.prefs.AppPreferences

/**
 * The screen only reports acceptance through onAccept, so the caller decides what to show next.
 */
@Composable
fun DisclaimerScreen(onAccept: () -> Unit) {
    // The scroll position is remembered so it is kept across recompositions, such as each checkbox
    // toggle.
    val scrollState = rememberScrollState()
    // Both flags start unchecked. Plain remember keeps them only while this call stays in
    // composition, so recreating the activity resets both to false.
    var disclaimerChecked by remember { mutableStateOf(false) }
    var privacyChecked by remember { mutableStateOf(false) }

    // The outer Box paints the theme background over the whole screen, including any space the
    // column leaves empty.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
    ) {
        // Padding comes after verticalScroll, so the horizontal inset belongs to the scrolled
        // content. spacedBy adds 16dp between every child, spacers included.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
                .padding(horizontal = 20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // With the 16dp gap that follows, the icon sits 48dp below the top of the content.
            Spacer(modifier = Modifier.height(32.dp))

            // App icon
            Box(
                modifier = Modifier
                    .size(80.dp)
                    .background(MaterialTheme.colorScheme.primary, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // The icon is decorative, so a null contentDescription keeps it out of
                // accessibility services.
                Icon(
                    Icons.Default.Speed,
                    contentDescription = null,
                    modifier = Modifier.size(48.dp),
                    tint = Color.White
                )
            }

            Text(
                "Naša patrola",
                style = MaterialTheme.typography.headlineLarge,
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold
            )
            Text(
                "Upozorenja na radare i policiju u realnom vremenu",
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center
            )

            // ---- Warning card ----
            LegalSection(
                title = "Upozorenje",
                icon = Icons.Default.Warning,
                iconColor = MaterialTheme.colorScheme.error,
                containerColor = MaterialTheme.colorScheme.errorContainer,
                contentColor = MaterialTheme.colorScheme.onErrorContainer,
                content = DisclaimerScreenSlots.warningItems
            )

            // ---- Privacy policy ----
            LegalSection(
                title = "Politika privatnosti",
                icon = Icons.Default.PrivacyTip,
                iconColor = Color(0xFF1565C0),
                content = DisclaimerScreenSlots.privacyPolicyItems
            )

            // ---- Terms of service ----
            LegalSection(
                title = "Uslovi korištenja",
                icon = Icons.Default.Gavel,
                iconColor = Color(0xFF4A148C),
                content = DisclaimerScreenSlots.termsOfServiceItems
            )

            // The column gaps on either side of this spacer give 16 + 8 + 16 = 40dp between the
            // last legal card and the consent card.
            Spacer(modifier = Modifier.height(8.dp))

            // ---- Consent card ----
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                color = MaterialTheme.colorScheme.surfaceVariant
            ) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Each checkbox writes only its own flag, so the two consents are toggled
                    // independently.
                    ConsentCheckbox(
                        checked = disclaimerChecked,
                        onCheckedChange = { disclaimerChecked = it },
                        text = "Pročitao/la sam upozorenje i razumijem da aplikacija ne garantuje tačnost podataka te da programer nije odgovoran za štetu nastalu njenim korištenjem."
                    )
                    ConsentCheckbox(
                        checked = privacyChecked,
                        onCheckedChange = { privacyChecked = it },
                        text = "Prihvatam Politiku privatnosti i Uslove korištenja aplikacije Naša patrola."
                    )
                }
            }

            // ---- Accept button ----
            Button(
                onClick = {
                    AppPreferences.setDisclaimerAccepted(true)
                    onAccept()
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp),
                enabled = disclaimerChecked && privacyChecked,
                shape = RoundedCornerShape(16.dp)
            ) {
                // The onClick above persists acceptance before calling onAccept, so the flag is
                // already stored when the caller reacts. With only one box checked, enabled is
                // false and the click does nothing.
                Text("Prihvatam i nastavljam", fontWeight = FontWeight.Bold)
            }

            Text(
                "Verzija 2.0 · © 2024 Naša patrola · kontakt@contact.example",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center
            )
            // Together with the preceding 16dp gap, this leaves 40dp below the footer when the
            // screen is scrolled to the end.
            Spacer(modifier = Modifier.height(24.dp))
        }
    }
}

// ─── Reusable helpers ────────────────────────────────────────────────────────

@Composable
private fun LegalSection(
    title: String,
    icon: ImageVector,
    iconColor: Color,
    containerColor: Color = MaterialTheme.colorScheme.surface,
    contentColor: Color = MaterialTheme.colorScheme.onSurface,
    content: @Composable ColumnScope.() -> Unit
) {
    // Cards default to the surface colour; the warning section passes error-container colours
    // instead. contentColor is applied only to the title and divider, and the body lambda sets its
    // own colours.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = containerColor)
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The icon takes its own tint rather than contentColor, so each section can use a
                // distinct accent.
                Icon(icon, contentDescription = null, modifier = Modifier.size(20.dp), tint = iconColor)
                Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, color = contentColor)
            }
            // The divider uses contentColor at 15% alpha, so it follows the card's tone, for
            // example faint error colours in the warning card.
            Divider(modifier = Modifier.padding(vertical = 2.dp), color = contentColor.copy(alpha = 0.15f))
            // content runs in this Column's ColumnScope, so every body element gets the 6dp
            // spacing and the 16dp inner padding.
            content()
        }
    }
}

/**
 * Draws a bold, primary-coloured label for use inside a section body.
 */
@Composable
internal fun LegalSubtitle(text: String) {
    Text(
        text,
        style = MaterialTheme.typography.labelLarge,
        color = MaterialTheme.colorScheme.primary,
        fontWeight = FontWeight.SemiBold
    )
}

/**
 * Draws one bullet line. Top alignment keeps the bullet level with the first line when the text
 * wraps.
 */
@Composable
internal fun LegalItem(text: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        Text("•", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(text, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/**
 * The row holds no state. The caller passes the current value and stores the new one through
 * onCheckedChange.
 */
@Composable
private fun ConsentCheckbox(checked: Boolean, onCheckedChange: (Boolean) -> Unit, text: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The 2dp top padding moves the box down to line up with the first line of the text beside
        // it.
        Checkbox(checked = checked, onCheckedChange = onCheckedChange, modifier = Modifier.size(24.dp).padding(top = 2.dp))
        // weight(1f) gives the text all width left after the checkbox and the 12dp gap, so long
        // consent text wraps. fontSize 13.sp overrides the size from bodySmall.
        Text(text, style = MaterialTheme.typography.bodySmall, modifier = Modifier.weight(1f), fontSize = 13.sp)
    }
}
