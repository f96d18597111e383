/*
 * Gates UI by subscription plan. hasAccess turns a required plan into checks against
 * SubscriptionRepository. PremiumGate uses that answer either to compose its content or to show
 * PremiumLockedCard in its place. PremiumBadge marks a paid plan with a small label. The locked
 * card and the badge share the two plan colors declared below, lightened through alpha copies for
 * fills and borders. The only callback, onNavigateToPaywall, is fired by the locked card on tap,
 * and what it does is left to the caller.
 */
package com.dorvalio.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dorvalio.data.model.SubscriptionPlan
import com.dorvalio.data.repository.SubscriptionRepository

/**
 * Both colors are fully opaque (alpha byte FF), and callers lighten them with copy(alpha = …)
 * instead of defining extra shades.
 */
val PremiumColor = Color(0xFFFFB300)
val BusinessColor = Color(0xFF1565C0)

// Business includes everything Premium offers.
fun hasAccess(required: SubscriptionPlan): Boolean = when (required) {
    // FREE needs no repository check, so a gate for it never shows the locked card.
    SubscriptionPlan.FREE     -> true
    // Either paid tier passes here: a Business subscriber opening a Premium feature gets true
    // through the second check.
    SubscriptionPlan.PREMIUM  -> SubscriptionRepository.isPremium() || SubscriptionRepository.isBusiness()
    // Only Business passes here, so a Premium subscriber gets false and PremiumGate shows the
    // Business locked card instead.
    SubscriptionPlan.BUSINESS -> SubscriptionRepository.isBusiness()
}

@Composable
fun PremiumGate(
    plan: SubscriptionPlan = SubscriptionPlan.PREMIUM,
    onNavigateToPaywall: () -> Unit,
    content: @Composable () -> Unit
) {
    // Access is checked during composition, and a locked gate never composes its content at all;
    // the same plan value decides both the check and the wording of the card.
    if (hasAccess(plan)) content() else PremiumLockedCard(plan, onNavigateToPaywall)
}

@Composable
fun PremiumLockedCard(
    plan: SubscriptionPlan,
    onNavigateToPaywall: () -> Unit,
    modifier: Modifier = Modifier,
    compact: Boolean = false
) {
    // Any plan other than BUSINESS, FREE included, gets the Premium name, emoji and color.
    val isBusiness = plan == SubscriptionPlan.BUSINESS
    val planName   = if (isBusiness) "Business" else "Premium"
    val planEmoji  = if (isBusiness) "🏢" else "💎"
    val planColor  = if (isBusiness) BusinessColor else PremiumColor

    // The whole card is clickable and calls onNavigateToPaywall, so the compact layout, which has
    // no button, still leads to the paywall; fillMaxWidth is added to the caller's modifier, so
    // the card always spans the available width.
    Card(
        onClick  = onNavigateToPaywall,
        modifier = modifier.fillMaxWidth(),
        shape    = RoundedCornerShape(16.dp),
        colors   = CardDefaults.cardColors(containerColor = planColor.copy(alpha = 0.06f)),
        border   = BorderStroke(1.dp, planColor.copy(alpha = 0.4f))
    ) {
        // compact picks a single row with a lock icon, two text lines and a chevron; otherwise a
        // centered column with a large emoji tile, explanation text and an upgrade button.
        if (compact) {
            Row(
                modifier = Modifier.padding(14.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Icon(Icons.Default.Lock, null, Modifier.size(18.dp), tint = planColor)
                // weight(1f) gives the text column the space left between the two 18 dp icons,
                // which keeps the chevron pinned to the right edge.
                Column(Modifier.weight(1f)) {
                    Text(
                        "$planEmoji $planName funkcija",
                        color = planColor,
                        style = MaterialTheme.typography.labelMedium,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        "Tapni za nadogradnju",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                Icon(
                    Icons.Default.ChevronRight, null,
                    Modifier.size(18.dp),
                    tint = planColor.copy(alpha = 0.7f)
                )
            }
        } else {
            Column(
                modifier = Modifier.padding(28.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                // The 64 dp tile uses a 12% fill and a 30% border of the plan color, both drawn
                // with the same 18 dp rounded shape so their corners match, and frames the 28 sp
                // emoji.
                Box(
                    Modifier
                        .size(64.dp)
                        .background(planColor.copy(alpha = 0.12f), RoundedCornerShape(18.dp))
                        .border(1.dp, planColor.copy(alpha = 0.3f), RoundedCornerShape(18.dp)),
                    contentAlignment = Alignment.Center
                ) {
                    Text(planEmoji, fontSize = 28.sp)
                }
                Text(
                    "$planEmoji $planName funkcija",
                    color = planColor,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
                Text(
                    "Ova funkcija je dostupna samo korisnicima $planName plana.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                    textAlign = TextAlign.Center
                )
                // The button calls the same callback as the card, so in this layout either tap
                // navigates to the paywall.
                Button(
                    onClick  = onNavigateToPaywall,
                    modifier = Modifier.fillMaxWidth(),
                    colors   = ButtonDefaults.buttonColors(
                        containerColor = planColor,
                        contentColor   = Color.White
                    )
                ) {
                    Icon(Icons.Default.Star, null, Modifier.size(16.dp))
                    Spacer(Modifier.width(8.dp))
                    Text("Nadogradi na $planName", fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

@Composable
fun PremiumBadge(
    plan: SubscriptionPlan,
    modifier: Modifier = Modifier
) {
    // The Triple is destructured into emoji, color and label; FREE, or any plan without its own
    // branch, returns early and the badge draws nothing.
    val (emoji, color, label) = when (plan) {
        SubscriptionPlan.PREMIUM  -> Triple("💎", PremiumColor,  "Premium")
        SubscriptionPlan.BUSINESS -> Triple("🏢", BusinessColor, "Business")
        else -> return
    }
    // The badge fills with 15% of the plan color and has a 0.5 dp border at 40%, a lighter frame
    // than the locked card's 1 dp one.
    Surface(
        modifier = modifier,
        shape    = RoundedCornerShape(6.dp),
        color    = color.copy(alpha = 0.15f),
        border   = BorderStroke(0.5.dp, color.copy(alpha = 0.4f))
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Text(emoji, fontSize = 10.sp)
            Text(label, color = color, fontSize = 10.sp, fontWeight = FontWeight.Bold)
        }
    }
}
