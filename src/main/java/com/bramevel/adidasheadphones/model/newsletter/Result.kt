/*
 * Wraps an operation's outcome as either returned data or a possibly null error message.
 */
package com.bramevel.adidasheadphones.model.newsletter

sealed class Result<out R> {
    data class Success<out T>(val data: T) : Result<T>()
    data class Error(val errorMessage: String?) : Result<Nothing>()
}
