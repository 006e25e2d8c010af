package com.bramevel.adidasheadphones.ui.home.viewmodels

import androidx.annotation.ColorInt

/**
 * Represents the average historic value.
 *
 * @property text the text value of the average.
 * @property color the color.
 */
data class HistoricAverage(val text: String, @ColorInt val color: Int)
