/*
 * Shows one screen at a time, chosen from three flags checked in order. The splash shows each time
 * the host first composes, the disclaimer and onboarding show only until they are accepted or
 * done, and the main map screen comes last. The two later flags start from AppPreferences, and all
 * three are kept with rememberSaveable, so a rotation or a restored process does not send the user
 * back to an earlier step.
 */
package com.dorvalio.ui.navigation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dorvalio.data.prefs.AppPreferences
import com.dorvalio.ui.screens.DisclaimerScreen
import com.dorvalio.ui.screens.MainScreen
import com.dorvalio.ui.screens.OnboardingPage
import com.dorvalio.ui.screens.SplashScreen
import com.dorvalio.viewmodel.MapViewModel

/**
 * Pages show in list order. The page count and the "n / size" counter follow the list's length, so
 * adding a page needs no other change.
 */
private val ONBOARDING_PAGES = listOf(
    OnboardingPage(Icons.Default.Map, "Radari i patrole na mapi", "Fiksni i mobilni radari, patrole i događaji na putu koje prijavljuju vozači, uživo na mapi."),
    OnboardingPage(Icons.Default.NotificationsActive, "Upozorenja na vrijeme", "Aplikacija javlja šta je ispred vas, koliko je daleko i koje je ograničenje brzine."),
    OnboardingPage(Icons.Default.People, "Zajednica vozača", "Dodajte radar ili patrolu jednim dodirom, potvrdite tuđe prijave i skupljajte bodove."),
    OnboardingPage(Icons.Default.Speed, "Vozite odgovorno", "Aplikacija je pomoćni alat. Poštujte propise i ne gledajte u telefon dok vozite."),
)

/** Splash, then the disclaimer and onboarding until each is done once, then the main screen. */
@Composable
fun DorvalioNavHost() {
    // Not read from preferences, so the splash shows on every fresh start; being saved stops a
    // rotation from replaying it.
    var splashDone by rememberSaveable { mutableStateOf(false) }
    // Only the local flag changes on accept; on a later start the disclaimer is skipped only if
    // getDisclaimerAccepted returns true.
    var disclaimerAccepted by rememberSaveable { mutableStateOf(AppPreferences.getDisclaimerAccepted()) }
    var onboardingDone by rememberSaveable { mutableStateOf(AppPreferences.getOnboardingDone()) }
    when {
        !splashDone -> SplashScreen(onFinished = { splashDone = true })
        !disclaimerAccepted -> DisclaimerScreen(onAccept = { disclaimerAccepted = true })
        // Skip and the last page's button both end here. The preference is written before the
        // local flag, so onboarding stays done on the next start.
        !onboardingDone -> OnboardingScreen(onDone = {
            AppPreferences.setOnboardingDone(true)
            onboardingDone = true
        })
        else -> MainScreen(viewModel = viewModel<MapViewModel>())
    }
}

@Composable
private fun OnboardingScreen(onDone: () -> Unit) {
    // The saved index keeps the current page across rotation. It never passes lastIndex, because
    // on the last page the button calls onDone instead of incrementing.
    var index by rememberSaveable { mutableIntStateOf(0) }
    val page = ONBOARDING_PAGES[index]
    // With four pages, index 3 is last, so the counter reads 4 / 4 and the button shows Počni.
    val last = index == ONBOARDING_PAGES.lastIndex
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically)
    ) {
        Icon(page.icon, contentDescription = null, modifier = Modifier.size(96.dp), tint = MaterialTheme.colorScheme.primary)
        Text(page.title, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        Text(page.description, style = MaterialTheme.typography.bodyLarge, textAlign = TextAlign.Center)
        Spacer(Modifier.height(24.dp))
        Text("${index + 1} / ${ONBOARDING_PAGES.size}", style = MaterialTheme.typography.labelMedium)
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            // Skipping marks onboarding done exactly as finishing does.
            TextButton(onClick = onDone) { Text("Preskoči") }
            Button(onClick = { if (last) onDone() else index++ }) { Text(if (last) "Počni" else "Dalje") }
        }
    }
}
