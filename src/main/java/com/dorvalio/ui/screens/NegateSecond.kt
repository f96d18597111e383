package com.dorvalio.ui.screens

/** Negates its argument. */
internal object NegateSecond : (Int) -> Int {
    /**
     * Same as NegateFirst: invoke(Int.MIN_VALUE) wraps and returns Int.MIN_VALUE unchanged.
     */
    override fun invoke(x: Int): Int = -x
}
