/*
 * Offset function that returns its input unchanged, so 40 maps to 40.
 */
package com.dorvalio.ui.screens

internal object MapScreenIdentityOffset : Function1<Int, Int> {
    override fun invoke(value: Int): Int = value
}
