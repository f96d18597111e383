/*
 * Sets up the app's only activity: it restores appearance settings, starts the ad SDK with a
 * background fetch of the ad config, configures the osmdroid map library, asks for missing runtime
 * permissions, and then hands the screen to the Compose navigation host. AppearanceState is filled
 * before setContent so the first frame already uses the stored theme. AdManager.init finishes its
 * synchronous writes, including the fallback banner ID, before fetchConfig is launched.
 */
package com.dorvalio.ui

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import androidx.core.content.ContextCompat
import com.dorvalio.data.prefs.AppPreferences
import com.dorvalio.ui.navigation.DorvalioNavHost
import com.dorvalio.ui.theme.AppearanceState
import com.dorvalio.ui.theme.DorvalioTheme
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.osmdroid.config.Configuration

class MainActivity : ComponentActivity() {

    /**
     * Registered as a field initializer so it exists before the activity starts, which
     * registerForActivityResult requires; the empty callback means grants and denials are not
     * acted on here.
     */
    private val permissionRequest: ActivityResultLauncher<Array<String>> = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Restore saved appearance settings synchronously before first frame
        AppearanceState.accentColorIndex = AppPreferences.getAccentColorIndex()
        AppearanceState.isDarkTheme = AppPreferences.isDarkTheme()

        // Initialise AdMob SDK and fetch ads config in background
        AdManager.init(this)
        // fetchConfig catches its own exceptions, so a failed request leaves the stored ad
        // settings unchanged.
        CoroutineScope(Dispatchers.IO).launch { AdManager.fetchConfig() }

        // Configure osmdroid user agent and tile cache
        Configuration.getInstance().apply {
            userAgentValue = packageName
            osmdroidTileCache = File(cacheDir, "osmdroid_tiles")
        }

        // Request location and notification permissions if not yet granted
        val permissionsToRequest = mutableListOf<String>()
        // Coarse location is requested together with fine location, and only when fine location is
        // missing.
        if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            permissionsToRequest.add(Manifest.permission.ACCESS_FINE_LOCATION)
            permissionsToRequest.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        }
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices skip this
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            !hasPermission(Manifest.permission.POST_NOTIFICATIONS)
        ) {
            permissionsToRequest.add(Manifest.permission.POST_NOTIFICATIONS)
        }
        // When every permission is already granted, no dialog is launched.
        if (permissionsToRequest.isNotEmpty()) {
            permissionRequest.launch(permissionsToRequest.toTypedArray())
        }

        setContent {
            DorvalioTheme(
                darkTheme = AppearanceState.isDarkTheme,
                dynamicColor = false
            ) {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    DorvalioNavHost()
                }
            }
        }
    }

    private fun hasPermission(permission: String) =
        ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
}
