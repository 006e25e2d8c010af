/*
 * A value handed through LiveData once: the first reader of getContentIfNotHandled gets it, later
 * readers get null; peekContent reads it whatever was done before. Navigation events, pairing flags
 * and device selections all travel in it.
 */
package com.bramevel.adidasheadphones.ui.utils.events

open class Event<out T>(private val content: T) {

    var hasBeenHandled = false
        private set

    fun getContentIfNotHandled(): T? =
        if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            content
        }

    fun peekContent(): T = content
}
