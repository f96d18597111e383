/*
 * Returns a callback that does nothing, for settings items that have no action.
 */
package com.dorvalio.ui.screens

internal fun SettingsScreenEmptyAction(): () -> Unit = {}
