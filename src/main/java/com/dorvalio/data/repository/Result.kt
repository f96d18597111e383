/*
 * Wraps an operation's outcome as either typed data or an error message.
 */
package com.dorvalio.data.repository

sealed class Result<out T> {
    data class Success<T>(val data: T) : Result<T>()
    data class Error(val message: String) : Result<Nothing>()
}
