/*
 * Describes one selectable row. isSelected is declared outside the constructor, so equals,
 * hashCode and copy ignore it.
 */
package com.bramevel.adidasheadphones.model.settings.actionbutton

data class ABTypeSettingRow(
    val id: RowId,
    val name: String,
    val description: String,
    val iconId: Int,
) {
    var isSelected: Boolean = false

    enum class RowId { GOOGLE_VA, CUSTOMIZED }
}
