/*
 * Suspends for 10000 milliseconds, then calls connectAppWebSocket to open the socket again.
 */
package com.dorvalio.viewmodel

import kotlinx.coroutines.delay

suspend fun MapViewModel.reconnectAppWebSocketAfterDelay() {
        delay(10000)
        connectAppWebSocket()
}
