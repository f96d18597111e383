/*
 * Hosts the app's main scaffold: a bottom bar over tab content chosen by selectedTab, plus
 * saveable flags that open settings, stats, route, fleet, parking and paywall screens over a tab.
 * The subscription plan is read once and then refreshed whenever the tab or the paywall flag
 * changes, and the business check on it gates the fleet branch. Location permission is rechecked
 * on every resume. Its value keys the effects that refresh admin status, may start the foreground
 * service and request fused location updates for the view model. Navigation callbacks are small
 * objects built from the same state holders, so any screen can flip a flag and the when-block
 * below picks the new view.
 */
package com.dorvalio.ui.screens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Looper
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.foundation.background
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dorvalio.data.model.LeaderboardEntry
import com.dorvalio.data.prefs.AppPreferences
import com.dorvalio.data.prefs.SettingsRepository
import com.dorvalio.data.repository.SubscriptionRepository
import com.dorvalio.service.LocationForegroundService
import com.dorvalio.viewmodel.MapViewModel
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import kotlin.jvm.internal.Ref

/**
 * The main screen: the bottom bar with its fixed tab indices, the screens opened over a tab by
 * their flags, and the location updates that feed the view model.
 */
@Composable
fun MainScreen(viewModel: MapViewModel) {
    val context = LocalContext.current
    // Tab indices are fixed: 0 map, 1 dashboard or route, 2 admin, 3 social, 5 fleet when
    // business, and any other value falls to the More views; rememberSaveable keeps the choice
    // across rotation.
    val selectedTab = rememberSaveable { mutableIntStateOf(0) }
    val showSettings = rememberSaveable { mutableStateOf(false) }
    val showStats = rememberSaveable { mutableStateOf(false) }
    val showRouteScreen = rememberSaveable { mutableStateOf(false) }
    val showFleetScreen = rememberSaveable { mutableStateOf(false) }
    // The paywall flag also keys the plan refresh, so closing the paywall after a purchase reloads
    // the plan.
    val showPaywall = rememberSaveable { mutableStateOf(false) }
    // Parking is left once another tab is chosen, so More opens again on its base view.
    var showParking by rememberSaveable(selectedTab.intValue) { mutableStateOf(false) }
    // Kept as a State object rather than read here, because the nav bar and the tab branches each
    // read its value themselves.
    val uiStateState = viewModel.uiState.collectAsStateWithLifecycle()
    // Remembered so one SettingsRepository lives as long as this composition and is shared with
    // SettingsScreen.
    val settingsRepository = remember { SettingsRepository(context) }

    // The plan is held here and refreshed on every tab or paywall change, so the bar reads
    // isBusiness() again once the server's answer arrives.
    var plan by remember { mutableStateOf(SubscriptionRepository.getCurrent()) }
    // getCurrent gives an immediate value for the first frame; refresh is suspending, and a new
    // key cancels a refresh still running, so only the latest answer is assigned.
    LaunchedEffect(selectedTab.intValue, showPaywall.value) { plan = SubscriptionRepository.refresh() }

    // Location updates start once the permission is there; it is checked again on every resume,
    // which follows the permission dialog.
    var hasLocation by remember { mutableStateOf(hasLocationPermission(context)) }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed by the lifecycle owner so the observer is re-registered if the owner changes, and
    // removed on dispose so an old screen cannot write hasLocation.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) hasLocation = hasLocationPermission(context)
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    // Runs on first composition and again each time the permission flips, so granting it
    // mid-session refreshes admin status and may start the service without a restart.
    LaunchedEffect(hasLocation) {
        viewModel.refreshAdminStatus()
        // The service starts only when the user preference is on; the effect is keyed by
        // hasLocation alone, so a preference change waits for the next flip or a new composition.
        if (AppPreferences.getServiceEnabled()) LocationForegroundService.start(context)
    }
    // Start as NaN, a value no real coordinate takes, and are remembered outside the effect so the
    // same holders pass to each new callback created when hasLocation changes.
    val lastLoadLat = remember { Ref.DoubleRef().apply { element = Double.NaN } }
    val lastLoadLng = remember { Ref.DoubleRef().apply { element = Double.NaN } }
    DisposableEffect(hasLocation) {
        // DisposableEffect must return a disposal result even when it sets nothing up, so a no-op
        // one stands in while permission is missing.
        if (!hasLocation) return@DisposableEffect MainScreenNoOpDisposable()
        val client = LocationServices.getFusedLocationProviderClient(context)
        val callback = MainScreenLocationCallback(viewModel, lastLoadLat, lastLoadLng)
        // The permission can be revoked between the check and this call; the SecurityException is
        // swallowed and no updates arrive until the next resume recheck changes hasLocation.
        try {
            client.requestLocationUpdates(
                LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 2000L).build(),
                callback,
                Looper.getMainLooper()
            )
        } catch (_: SecurityException) {
        }
        // The disposal result is built from the same client and callback used in the request
        // above.
        MainScreenRemoveLocationUpdates(client, callback)
    }

    // Registered only while parking shows, so back closes parking there and otherwise goes to the
    // next handler.
    if (showParking) BackHandler { showParking = false }

    val navItemColors = NavigationBarItemDefaults.colors(
        selectedIconColor = MaterialTheme.colorScheme.primary,
        selectedTextColor = MaterialTheme.colorScheme.primary,
        indicatorColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.15f)
    )
    // Read from the plan state, so a refreshed plan recomposes and re-evaluates the fleet branch
    // below.
    val isBusiness = plan.isBusiness()
    // The nav bar is built as an object from the shared state holders and invoked in place inside
    // the slot.
    Scaffold(
        bottomBar = {
            MainScreenNavBar(selectedTab, navItemColors, showFleetScreen, showSettings, showStats, showRouteScreen, uiStateState)()
        }
    ) { padding ->
        // Clipped, since the osmdroid map draws past its own bounds into the bar.
        Box(modifier = Modifier.fillMaxSize().padding(padding).clipToBounds()) {
            // With showRouteScreen set, tab 1 shows the route screen instead of the dashboard; its
            // back action clears the flag and the dashboard returns.
            when (selectedTab.intValue) {
                0 -> MapScreen(viewModel = viewModel, hasLocation = hasLocation)
                1 -> if (showRouteScreen.value) {
                    RouteRadarScreen(
                        onNavigateBack = CloseRouteScreen(showRouteScreen),
                        onNavigateToPaywall = OpenPaywallRoute(showPaywall, showRouteScreen)
                    )
                } else {
                    DashboardScreen(viewModel = viewModel)
                }
                // A non-admin on tab 2 sees an empty box, since the if has no else.
                2 -> if (uiStateState.value.isAdmin) AdminTab(viewModel)
                3 -> SocialTab(viewModel, uiStateState.value.leaderboard)
                // Fleet shows while its flag is up; once its back arrow clears it, the More tab's views show.
                5 if isBusiness && showFleetScreen.value -> {
                    FleetScreen(
                        onNavigateBack = CloseFleet(showFleetScreen),
                        onNavigateToPaywall = PaywallAndCloseFleet(showPaywall, showFleetScreen)
                    )
                }
                else -> when {
                    // Order sets priority: settings beats stats, stats beats fleet, fleet beats
                    // parking, and the profile shows only with every flag down; e.g. with both
                    // showSettings and showStats true, settings shows.
                    showSettings.value -> SettingsScreen(
                        settingsRepository = settingsRepository,
                        onNavigateBack = CloseSettings(showSettings),
                        onNavigateToPaywall = PaywallAndCloseSettings(showPaywall, showSettings)
                    )
                    showStats.value -> TripStatsScreen(onNavigateBack = CloseStats(showStats))
                    showFleetScreen.value -> FleetScreen(
                        onNavigateBack = CloseFleet(showFleetScreen),
                        onNavigateToPaywall = PaywallAndCloseFleet(showPaywall, showFleetScreen)
                    )
                    showParking -> ParkingScreen(viewModel = viewModel)
                    else -> ProfileScreen(
                        viewModel = viewModel,
                        onLogout = { viewModel.refreshAdminStatus(); plan = SubscriptionRepository.getCurrent() },
                        onOpenSettings = OpenSettings(showSettings),
                        onOpenStats = OpenStats(showStats),
                        onOpenRoute = OpenRouteAndTab(showRouteScreen, selectedTab),
                        onOpenFleet = OpenFleetScreen(showFleetScreen),
                        onOpenParking = { showParking = true },
                        onOpenPaywall = OpenPaywall(showPaywall)
                    )
                }
            }
            // Drawn after the tab content in the same Box, so the paywall covers whichever tab is
            // open.
            if (showPaywall.value) PaywallScreen(onDismiss = ClosePaywall(showPaywall))
        }
    }
}

/** Admin tab: the live online-user count above the hazard list, whose rows carry the admin actions. */
@Composable
private fun AdminTab(viewModel: MapViewModel) {
    // Collected here as well as in MainScreen, so the count recomposes only this tab.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Keyed by Unit, so the online count loads once each time the tab enters composition, not on
    // every state change.
    LaunchedEffect(Unit) { viewModel.loadOnlineUsers() }
    Column(modifier = Modifier.fillMaxSize()) {
        Card(modifier = Modifier.fillMaxWidth().padding(12.dp)) {
            Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.size(10.dp).clip(CircleShape).background(MaterialTheme.colorScheme.primary))
                Spacer(Modifier.width(10.dp))
                Text("Korisnika online: ${uiState.onlineUsers}", style = MaterialTheme.typography.titleMedium)
            }
        }
        // weight gives the list all height left under the card, so it scrolls on its own.
        RadarListScreen(viewModel = viewModel, modifier = Modifier.weight(1f))
    }
}

/** Social tab: the leaderboard, each user with the rank their reports earn. */
@Composable
private fun SocialTab(viewModel: MapViewModel, leaderboard: List<LeaderboardEntry>) {
    // Loads once on each entry to the tab; the list shown is the parameter passed from the shared
    // UI state.
    LaunchedEffect(Unit) { viewModel.loadLeaderboard() }
    LazyColumn(modifier = Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
        item {
            Text(
                "Rang lista",
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(vertical = 12.dp)
            )
        }
        // The placeholder row sits under the title only while the list is empty; the itemsIndexed
        // call then adds nothing.
        if (leaderboard.isEmpty()) item { Text("Još nema rezultata.") }
        // Keyed by entry id, so rows keep their identity when ranks reorder.
        itemsIndexed(leaderboard, key = { _, e -> e.id }) { index, entry ->
            val rank = userRankFor(entry.radarsAdded + entry.patrolsAdded)
            Card(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                Row(modifier = Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Position is the list index plus one, so the server's order decides
                    // placement; e.g. index 0 shows "1.".
                    Text("${index + 1}.", fontWeight = FontWeight.Bold, modifier = Modifier.width(36.dp))
                    Column(modifier = Modifier.weight(1f)) {
                        Text(entry.username, fontWeight = FontWeight.SemiBold)
                        Text("${rank.emoji} ${rank.name}", color = rank.color, style = MaterialTheme.typography.bodySmall)
                    }
                    Text("${entry.radarsAdded + entry.patrolsAdded} prijava", style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
    }
}

/**
 * Only fine location counts; a grant of coarse location alone returns false here.
 */
private fun hasLocationPermission(context: Context) =
    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
