/*
 * Told which item (a destination id) was picked; BaseActivity keeps it as selectedItem.
 */
package com.bramevel.adidasheadphones.ui.home

interface TileSelectionListener {
    fun onTileSelected(item: Int)
}
