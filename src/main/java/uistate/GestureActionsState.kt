/*
 * What the action button screen shows for its gestures: the action of each gesture slot and, for
 * the first three, the stored Spotify title that describes it (null for none).
 */
package uistate

import com.bramevel.adidasheadphones.model.settings.actionbutton.ABActionSettingRow

class GestureActionsState(
    val ids: Array<ABActionSettingRow.RowId>?,
    val extraDescriptions: Array<String?>,
)
