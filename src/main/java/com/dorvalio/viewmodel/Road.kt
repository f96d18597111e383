package com.dorvalio.viewmodel

/**
 * Road element built by parseRoadElements.
 */
data class Road(val priority: Int, val limit: Int?, val name: String?)
