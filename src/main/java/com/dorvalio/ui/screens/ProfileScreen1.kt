package com.dorvalio.ui.screens

/**
 * No-op callback; as an object, one instance serves every use.
 */
internal object ProfileScreen1 : Function0<Unit> {
    override fun invoke() {
    }
}
