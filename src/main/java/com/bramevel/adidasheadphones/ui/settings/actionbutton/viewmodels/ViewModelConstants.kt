/*
 * Holds a single double-quote character constant for building quoted text.
 */
package com.bramevel.adidasheadphones.ui.settings.actionbutton.viewmodels

object ViewModelConstants {
    const val QUOTE = "\""
}
