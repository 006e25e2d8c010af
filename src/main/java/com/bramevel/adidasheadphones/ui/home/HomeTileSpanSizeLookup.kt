/*
 * Column spans of the home tiles in the two-column grid: the solar tile (its chart and donut) takes
 * the whole row, every other tile one column.
 */
package com.bramevel.adidasheadphones.ui.home

import androidx.recyclerview.widget.GridLayoutManager
import app.tiles.FeatureTile

class HomeTileSpanSizeLookup(private val tiles: List<FeatureTile>) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int =
        if (tiles.getOrNull(position)?.featureId == 549755813888L) 2 else 1
}
