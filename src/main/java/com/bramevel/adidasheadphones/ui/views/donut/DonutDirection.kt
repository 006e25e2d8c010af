/*
 * Which way the donut's sections run from the top of the ring.
 */
package com.bramevel.adidasheadphones.ui.views.donut

enum class DonutDirection {
    CLOCKWISE, ANTICLOCKWISE
}
