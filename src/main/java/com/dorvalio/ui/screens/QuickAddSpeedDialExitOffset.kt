/*
 * Maps an integer height to a third of it, through a second shared function object.
 */
package com.dorvalio.ui.screens

/**
 * Same mapping as QuickAddSpeedDialEnterOffset: 7 gives 2, 2 gives 0.
 */
internal data object QuickAddSpeedDialExitOffset : Function1<Int, Int> {
    override fun invoke(fullHeight: Int) = fullHeight / 3
}
