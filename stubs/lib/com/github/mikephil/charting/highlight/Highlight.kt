/*
 * Stands in for MPAndroidChart's Highlight: the selected entry's position and its data set.
 */
package com.github.mikephil.charting.highlight

class Highlight(val x: Float, val y: Float, val dataSetIndex: Int)
