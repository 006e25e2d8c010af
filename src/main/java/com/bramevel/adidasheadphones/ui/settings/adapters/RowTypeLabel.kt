/*
 * Pairs an ActionRowType with the label string shown for it.
 */
package com.bramevel.adidasheadphones.ui.settings.adapters

class RowTypeLabel(
    val type: ActionRowType,
    val label: String
)
