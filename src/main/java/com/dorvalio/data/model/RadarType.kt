/*
 * Lists the kinds of radar or road event a Radar can report.
 */
package com.dorvalio.data.model

enum class RadarType {
    FIXED, MOBILE, SECTION, RED_LIGHT, TRAFFIC_CONTROL, TRAFFIC_JAM, ACCIDENT, ROAD_WORKS, ANPR
}
