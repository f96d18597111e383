/*
 * Maps an integer height to a third of it, through one shared function object.
 */
package com.dorvalio.ui.screens

/**
 * Integer division truncates toward zero: 10 gives 3, -10 gives -3.
 */
internal data object QuickAddSpeedDialEnterOffset : Function1<Int, Int> {
    override fun invoke(fullHeight: Int) = fullHeight / 3
}
