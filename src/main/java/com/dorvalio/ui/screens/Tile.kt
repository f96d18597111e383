/*
 * Zoom level and x, y tile coordinates of one map tile.
 */
package com.dorvalio.ui.screens

data class Tile(
    val z: Int,
    val x: Int,
    val y: Int,
)
