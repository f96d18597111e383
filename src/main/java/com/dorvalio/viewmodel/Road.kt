package com.dorvalio.viewmodel

/**
 * Road element built by parseRoadElements.
 */
data class Road(val p: Int, val limit: Int?, val name: String?)
