package com.dorvalio.ui.screens

/** Negates its argument. */
internal object HudBannerEnterOffset : (Int) -> Int {
    /**
     * Negation wraps on overflow: invoke(5) returns -5, but invoke(Int.MIN_VALUE) returns
     * Int.MIN_VALUE.
     */
    override fun invoke(x: Int): Int = -x
}
