/*
 * A closed set of three singleton row kinds, each mapped to a fixed ABActionSettingRow.RowId.
 * Because the set is sealed, a when over ActionRowType can cover every case without an else
 * branch.
 */
package com.bramevel.adidasheadphones.ui.settings.adapters

import com.bramevel.adidasheadphones.model.settings.actionbutton.ABActionSettingRow

sealed class ActionRowType {
    /**
     * Each object backs this with a getter returning a constant.
     */
    abstract val rowId: ABActionSettingRow.RowId

    object PlaylistRowType : ActionRowType() {
        override val rowId: ABActionSettingRow.RowId
            get() = ABActionSettingRow.RowId.SPOTIFY_PLAYLIST
    }

    object ArtistRowType : ActionRowType() {
        override val rowId: ABActionSettingRow.RowId
            get() = ABActionSettingRow.RowId.SPOTIFY_ARTIST
    }

    object AlbumRowType : ActionRowType() {
        override val rowId: ABActionSettingRow.RowId
            get() = ABActionSettingRow.RowId.SPOTIFY_ALBUM
    }
}
