/*
 * Pairs an optional payload with an optional error. success leaves error null, while failure may
 * carry both, so hasData alone cannot tell success from failure.
 */
package com.bramevel.bleprotocol.ota.gaia

internal class DataOrError<Data, Error> private constructor(
    val data: Data?,
    val error: Error?
) {

    fun hasData(): Boolean {
        return data != null
    }

    override fun toString(): String {
        return "Result{ data=$data , error=$error }"
    }

    companion object Factory {
        fun <T, V> success(data: T?): DataOrError<T, V> {
            return DataOrError(data, null)
        }

        fun <T, V> failure(data: T?, error: V): DataOrError<T, V> {
            return DataOrError(data, error)
        }
    }
}
