/*
 * Stateless singleton given as the error handler for admin radar updates.
 */
package com.dorvalio.ui.screens

internal object DashboardScreenAdminUpdateError : Function1<String, Unit> {
    override operator fun invoke(message: String) {
    }
}
