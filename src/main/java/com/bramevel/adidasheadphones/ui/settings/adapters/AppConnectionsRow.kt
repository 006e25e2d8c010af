/*
 * Describes one app-connection row; each row owns its own connection-state LiveData, which starts
 * without a value.
 */
package com.bramevel.adidasheadphones.ui.settings.adapters

import androidx.lifecycle.MutableLiveData
import com.bramevel.adidasheadphones.model.settings.appconnections.ConnectionsType

data class AppConnectionsRow(
    val type: ConnectionsType,
    val name: String,
    val iconId: Int,
    val connectionState: MutableLiveData<AppConnectionState> = MutableLiveData()
)
