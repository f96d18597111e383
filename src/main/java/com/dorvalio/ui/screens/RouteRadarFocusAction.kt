package com.dorvalio.ui.screens

import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.ui.focus.FocusRequester

// Moves focus to the next field when the keyboard action fires.
internal fun RouteRadarFocusAction(toFocus: FocusRequester): KeyboardActions =
    KeyboardActions(onNext = { toFocus.requestFocus() })
