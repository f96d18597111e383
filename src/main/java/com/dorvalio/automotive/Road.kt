package com.dorvalio.automotive

/**
 * limit and name are nullable, so either may be absent.
 */
private data class Road(val p: Int, val limit: Int?, val name: String?)
