/*
 * Reloads hazards when the error screen's retry button is tapped.
 */
package com.dorvalio.automotive

internal suspend fun MainCarScreen.reloadAfterTemplate() = loadData()
