package com.dorvalio.automotive

/**
 * This is the same reload as reloadAfterActionStrip; both delegate straight to loadData.
 */
private suspend fun MainCarScreen.reloadAfterTemplate() = loadData()
