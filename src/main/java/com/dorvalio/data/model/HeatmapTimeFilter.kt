/*
 * Each filter pairs a display label with an apiValue string; four slice the day into six-hour
 * bands, two split weekdays from weekends.
 */
package com.dorvalio.data.model

// "MORNING"   -> 6-12h
// "AFTERNOON" -> 12-18h
// "EVENING"   -> 18-24h
// "NIGHT"     -> 0-6h

enum class HeatmapTimeFilter(val label: String, val apiValue: String) {
    ALL("Sve", ""),
    MORNING("Jutro (6-12)", "morning"),
    AFTERNOON("Poslijepodne (12-18)", "afternoon"),
    EVENING("Večer (18-24)", "evening"),
    NIGHT("Noć (0-6)", "night"),
    WEEKDAY("Radni dani", "weekday"),
    WEEKEND("Vikend", "weekend")
}
