/*
 * A three-way classification whose only values are MINI, STANDARD and OTHER.
 */
package com.bramevel.adidasheadphones.model.settings.actionbutton

enum class ABDataType {
    MINI,
    STANDARD,
    OTHER,
}
