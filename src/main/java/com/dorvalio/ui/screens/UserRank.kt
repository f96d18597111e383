package com.dorvalio.ui.screens

import androidx.compose.ui.graphics.Color

/**
 * minPoints is not checked here, so rank ordering rests with callers.
 */
data class UserRank(val name: String, val emoji: String, val color: Color, val minPoints: Int)

/** Ranks from lowest to highest; a user holds the last one whose minPoints he has reached. */
val userRanks = listOf(
    UserRank("Početnik", "🔰", Color(0xFF9E9E9E), 0),
    UserRank("Izviđač", "🔍", Color(0xFF43A047), 10),
    UserRank("Čuvar puta", "🛡️", Color(0xFF1E88E5), 50),
    UserRank("Stručnjak", "⭐", Color(0xFFFFB300), 150),
    UserRank("Legenda", "👑", Color(0xFFE53935), 500)
)

/** Rank earned by [points] (radars plus patrols added); no points gives the first rank. */
fun userRankFor(points: Int): UserRank = userRanks.lastOrNull { points >= it.minPoints } ?: userRanks.first()
