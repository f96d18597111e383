/*
 * One trail entry holding a start offset, a sweep and an alpha.
 */
package com.dorvalio.ui.screens

data class Trail(val startOffset: Float, val sweep: Float, val alpha: Float)
