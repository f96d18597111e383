package com.dorvalio.data.model

/**
 * Online-gebruikerstelling.
 */
data class OnlineStats(
    val onlineUsers: Int
)
