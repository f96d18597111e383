package com.dorvalio.ui.screens

/**
 * Does nothing; serves where a callback is required but no action applies.
 */
@JvmSynthetic
internal fun SettingsScreenEmptyAction(): () -> Unit = {}
