/*
 * Stores a fetched road speed limit and name on the screen, then redraws.
 */
package com.dorvalio.automotive

internal fun MainCarScreen.applyRoadData(result: Pair<Int?, String?>) {
    roadSpeedLimit = result.first
    roadName = result.second
    invalidate()
}
