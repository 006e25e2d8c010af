/*
 * Summarises gain and drain chart entries: whether both are empty, the smallest x and the span of
 * x rounded up to whole hours.
 */
package com.bramevel.adidasheadphones.ui.home.viewmodels

import com.github.mikephil.charting.data.Entry
import kotlin.math.ceil

data class SolarChartEntries
	(
	val now: Long,
	val gainEntries: ArrayList<Entry>,
	val drainEntries: ArrayList<Entry>
)
{
	val isEmpty = gainEntries.isEmpty() && drainEntries.isEmpty()
	private val maxGainX = if (gainEntries.isEmpty()) 0f else gainEntries.maxOf { it.x }
	private val maxDrainX = if (drainEntries.isEmpty()) 0f else drainEntries.maxOf { it.x }
	private val minDrainX = if (drainEntries.isEmpty()) 0f else drainEntries.minOf { it.x }
	private val minGainX = if (gainEntries.isEmpty()) 0f else gainEntries.minOf { it.x }
	val minX = if (gainEntries.isEmpty()) minDrainX else if (drainEntries.isEmpty()) minGainX else minGainX.coerceAtMost(minDrainX)
	private val maxX = if (gainEntries.isEmpty()) maxDrainX else if (drainEntries.isEmpty()) maxGainX else maxGainX.coerceAtLeast(maxDrainX)
	// Float division then ceil: a span of 7300 gives 2.03, so 3 hours, and empty lists give 0.
	val durationHours = ceil((maxX - minX) / 3600L).toInt()
}
