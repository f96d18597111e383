package com.dorvalio.ui.screens

/**
 * Starts a third of the height above, e.g. height 90 → -30.
 */
internal object HudTopBarEnterOffset : Function1<Int, Int> {
    override fun invoke(it: Int): Int = -it / 3
}
