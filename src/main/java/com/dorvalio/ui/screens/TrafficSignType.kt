/*
 * Seven sign kinds, covering radars, patrols, road works, accidents, cameras and jams.
 */
package com.dorvalio.ui.screens

enum class TrafficSignType {
    MOBILE_RADAR,
    FIXED_RADAR,
    PATROL,
    ROAD_WORKS,
    ACCIDENT,
    CAMERA,
    TRAFFIC_JAM
}
