package com.bramevel.adidasheadphones.utils

/**
 * An access token and the time, in seconds since the epoch, when it expires.
 */
data class AuthToken(val value: String, val expirationTimestamp: Long)

fun currentTimeSeconds(): Long = System.currentTimeMillis() / 1000

/**
 * A token is usable when it is present, not empty and not yet expired.
 */
fun isValid(token: AuthToken?): Boolean =
    token != null && token.value.isNotEmpty() && token.expirationTimestamp > currentTimeSeconds()
