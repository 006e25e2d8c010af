package com.bramevel.adidasheadphones.utils

import android.util.Patterns

/**
 * Checks that a string has the form of an e-mail address.
 */
object EmailValidator {
    fun isValid(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()
}
