/*
 * Puts warnings first by comparing b's flag against a's.
 */
package com.dorvalio.automotive

import com.dorvalio.automotive.MainCarScreen.HazardItem

internal class WarningFirstComparator : Comparator<HazardItem> {
    override fun compare(a: HazardItem, b: HazardItem): Int = b.isWarning.compareTo(a.isWarning)
}
