/*
 * Shared constants: a key string and a 300 millisecond debounce interval.
 */
package com.bramevel.adidasheadphones.utils

const val TYPE_KEY = "typeKey"

const val DEBOUNCE_MILLIS = 300L
