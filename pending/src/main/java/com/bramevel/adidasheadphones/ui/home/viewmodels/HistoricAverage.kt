package com.bramevel.adidasheadphones.ui.home.viewmodels

import androidx.annotation.l_2

/**
 * Represents the average historic value.
 *
 * @property text the text value of the average.
 * @property color the color.
 */
data class HistoricAverage(val text: String, @l_2 val color: Int)
