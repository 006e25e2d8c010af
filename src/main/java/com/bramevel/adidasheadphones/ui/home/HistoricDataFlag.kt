/*
 * Two-value flag whose declaration order gives VALUE ordinal 0 and CHARGING 1.
 */
package com.bramevel.adidasheadphones.ui.home

enum class HistoricDataFlag {
    VALUE,
    CHARGING,
}
