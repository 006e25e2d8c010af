/*
 * SINGLE, RIGHT and LEFT are the only values.
 */
package com.bramevel.adidasheadphones.model.settings.actionbutton

enum class ABType {
    SINGLE, RIGHT, LEFT
}
