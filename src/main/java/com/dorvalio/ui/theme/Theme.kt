package com.dorvalio.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color

/** Accent colours picked by [AppearanceState.accentColorIndex]; index 0 is the app's red. */
val AccentColors = listOf(
    Color(0xFFD32F2F),
    Color(0xFF1565C0),
    Color(0xFF2E7D32),
    Color(0xFFEF6C00),
    Color(0xFF6A1B9A),
)

/**
 * Appearance read by the theme. MainActivity sets it from preferences before the first frame; it
 * is Compose state, so later changes restyle the running app.
 */
object AppearanceState {
    var accentColorIndex by mutableIntStateOf(0)
    var isDarkTheme by mutableStateOf(true)
}

/** The dark or light scheme with the chosen accent as primary. dynamicColor is not used. */
@Composable
fun DorvalioTheme(
    darkTheme: Boolean = AppearanceState.isDarkTheme,
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    val accent = AccentColors[AppearanceState.accentColorIndex.coerceIn(AccentColors.indices)]
    val colorScheme = if (darkTheme) {
        darkColorScheme(primary = accent, onPrimary = Color.White, secondary = accent)
    } else {
        lightColorScheme(primary = accent, onPrimary = Color.White, secondary = accent)
    }
    MaterialTheme(colorScheme = colorScheme, content = content)
}
