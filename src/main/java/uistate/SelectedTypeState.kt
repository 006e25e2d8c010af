/*
 * The action button type row chosen (Google Assistant or customized), and whether a tap chose it
 * rather than the device configuration.
 */
package uistate

import com.bramevel.adidasheadphones.model.settings.actionbutton.ABTypeSettingRow

class SelectedTypeState(
    val selectedRow: ABTypeSettingRow.RowId?,
    val fromUserAction: Boolean,
)
