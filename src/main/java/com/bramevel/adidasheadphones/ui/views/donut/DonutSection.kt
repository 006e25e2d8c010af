/*
 * One arc of the donut: a name, its colour and its amount, drawn as amount / cap of the ring.
 */
package com.bramevel.adidasheadphones.ui.views.donut

data class DonutSection(val name: String, val color: Int, val amount: Float)
