/*
 * Stateless singleton given as the success handler for admin radar updates.
 */
package com.dorvalio.ui.screens

internal object DashboardScreenAdminUpdateSuccess : Function0<Unit> {
    override operator fun invoke() {
    }
}
