package com.dorvalio.ui.screens

internal object DashboardScreenLambda2_1_6_1 : Function0<Unit> {
    /**
     * Empty success callback: a finished admin update triggers nothing further here.
     */
    override operator fun invoke() {
    }
}
