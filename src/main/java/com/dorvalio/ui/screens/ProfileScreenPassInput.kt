package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState

// Stores the typed password and clears any earlier delete error.
internal class ProfileScreenPassInput(
    private val deletePass: MutableState<String>,
    private val deleteError: MutableState<String?>
) : Function1<String, Unit> {
    override fun invoke(text: String) {
        deletePass.value = text
        // Each edit drops the previous failure message, so stale errors disappear.
        deleteError.value = null
    }
}
