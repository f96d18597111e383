/*
 * Gathers into one immutable value the map view's radars, patrols, heatmap, alerts, selection,
 * speed and road data, user position and profile, comments, leaderboard and parking cities.
 */
package com.dorvalio.viewmodel

import com.dorvalio.data.model.Comment
import com.dorvalio.data.model.HeatPoint
import com.dorvalio.data.model.HeatmapTimeFilter
import com.dorvalio.data.model.LeaderboardEntry
import com.dorvalio.data.model.ParkingCityDto
import com.dorvalio.data.model.Patrol
import com.dorvalio.data.model.Radar
import com.dorvalio.data.model.UserInfo

/**
 * Every field has a default, so MapUiState() is a complete empty state: lists are empty, flags
 * false, counts and coordinates zero, nullable fields null, and the heatmap filter ALL. All fields
 * are val, so a change means copy(...) naming only the differing fields. Equality is field by
 * field, so a copy with unchanged values equals the original. Null marks an absent selection,
 * alert or message.
 */
data class MapUiState(
    val radars:          List<Radar>   = emptyList(),
    val patrols:         List<Patrol>  = emptyList(),
    val ghostPatrols:    List<Patrol>  = emptyList(),
    val heatmap:         List<HeatPoint> = emptyList(),
    val isLoading:       Boolean       = false,
    val error:           String?       = null,
    val selectedRadar:   Radar?        = null,
    val selectedPatrol:  Patrol?       = null,
    val currentSpeedKmh: Float         = 0f,
    val showHeatmap:     Boolean       = false,
    val speedAlert:      SpeedAlert?   = null,
    val nearestAlert:    NearestAlert? = null,
    val quickAddSuccess: String?       = null,
    val comments:        List<Comment>     = emptyList(),
    val isLoadingComments: Boolean         = false,
    val commentError:    String?           = null,
    val leaderboard:     List<LeaderboardEntry> = emptyList(),
    val isAdmin:         Boolean           = false,
    val onlineUsers:     Int               = 0,
    val proximityAlert:  Radar?            = null,
    val roadSpeedLimit:  Int?              = null,
    val roadName:        String?           = null,
    val userLat:         Double            = 0.0,
    val userLng:         Double            = 0.0,
    val userHeading:     Float             = 0f,
    val userProfile:     UserInfo?         = null,
    val profileLoading:  Boolean           = false,
    val profileError:    String?           = null,
    val profileSuccess:  String?           = null,
    val parkingCities:   List<ParkingCityDto> = emptyList(),
    val isParkingLoading: Boolean          = false,
    val heatmapTimeFilter: HeatmapTimeFilter   = HeatmapTimeFilter.ALL
)
