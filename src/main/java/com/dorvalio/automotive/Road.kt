/*
 * One candidate road: its priority, an optional speed limit and a name.
 */
package com.dorvalio.automotive

internal data class Road(val priority: Int, val limit: Int?, val name: String?)
