/*
 * Supplies a zero-argument callback that does nothing, for slots that need one.
 */
package com.dorvalio.ui.screens

/**
 * No-op callback; as an object, one instance serves every use.
 */
internal object ProfileScreenNoOpOpenRoute : Function0<Unit> {
    override fun invoke() {
    }
}
