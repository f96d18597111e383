/*
 * Reloads hazards when the refresh button in the action strip is tapped.
 */
package com.dorvalio.automotive

internal suspend fun MainCarScreen.reloadAfterActionStrip() = loadData()
