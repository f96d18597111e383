/*
 * A do-nothing callback; as a data object, its toString prints its bare name.
 */
package com.dorvalio.ui.screens

/**
 * Invoking does nothing; as an object, one shared instance serves every call.
 */
internal data object RadarAheadCardNoOpDetails : Function0<Unit> {
    override fun invoke() {}
}
