package com.dorvalio.ui.screens

internal object DashboardScreenLambda2_1_7_1 : Function0<Unit> {
    /**
     * Empty success callback: a finished admin delete triggers nothing further here.
     */
    override operator fun invoke() {
    }
}
