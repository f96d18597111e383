package com.dorvalio.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Each lambda lives once in this object, so every use gets the same instance.
 */
object ComposableSingletonsDashboardScreenKt {
    internal val `lambda-1`: @Composable LazyItemScope.() -> Unit = {
    }

    internal val `lambda-2`: @Composable LazyItemScope.(Int) -> Unit = {
    }

    internal val `lambda-3`: @Composable LazyItemScope.() -> Unit = {
        SectionLabel("RADAR NAPRIJED")
    }

    internal val `lambda-4`: @Composable LazyItemScope.() -> Unit = {
        SectionLabel("SAOBRAĆAJ NAPRIJED")
    }

    internal val `lambda-5`: @Composable LazyItemScope.() -> Unit = {
        AllClearCard()
    }

    /**
     * Color takes ARGB here; the leading FF makes the label fully opaque.
     */
    internal val `lambda-6`: @Composable RowScope.() -> Unit = {
        Text(text = "OK", color = Color(0xFF69F0AE))
    }
}
