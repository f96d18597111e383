/*
 * Reverse entering content starts a third of its height below; 90 px gives 30.
 */
package com.dorvalio.ui.screens

internal object HudTopBarReverseEnterOffset : Function1<Int, Int> {
    override fun invoke(fullHeight: Int): Int = fullHeight / 3
}
