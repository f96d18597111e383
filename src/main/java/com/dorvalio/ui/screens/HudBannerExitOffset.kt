package com.dorvalio.ui.screens

/** Negates its argument. */
internal object HudBannerExitOffset : (Int) -> Int {
    /**
     * Same as HudBannerEnterOffset: invoke(Int.MIN_VALUE) wraps and returns Int.MIN_VALUE unchanged.
     */
    override fun invoke(x: Int): Int = -x
}
