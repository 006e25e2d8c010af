/*
 * Value type for one action-button event: a button number, the gesture that triggered it and the
 * action it maps to.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.ABUtils.ActionId
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.ABUtils.GestureType

data class ABEvent(
    val buttonId: Int,
    val actionType: GestureType,
    val actionId: ActionId
)
