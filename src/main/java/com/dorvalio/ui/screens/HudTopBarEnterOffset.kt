/*
 * Entering content starts a third of its height above; 90 px gives -30.
 */
package com.dorvalio.ui.screens

internal object HudTopBarEnterOffset : Function1<Int, Int> {
    override fun invoke(fullHeight: Int): Int = -fullHeight / 3
}
