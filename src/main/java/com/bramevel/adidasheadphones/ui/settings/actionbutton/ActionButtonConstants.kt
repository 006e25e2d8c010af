/*
 * Declares LEGEND_ROW_VALUE, a file-private integer set to 4.
 */
package com.bramevel.adidasheadphones.ui.settings.actionbutton

private const val LEGEND_ROW_VALUE = 4
