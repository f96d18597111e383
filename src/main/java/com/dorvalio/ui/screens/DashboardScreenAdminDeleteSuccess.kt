/*
 * Stateless singleton given as the success handler for admin radar deletion.
 */
package com.dorvalio.ui.screens

internal object DashboardScreenAdminDeleteSuccess : Function0<Unit> {
    override operator fun invoke() {
    }
}
