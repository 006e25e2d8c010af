package com.bramevel.adidasheadphones.model.settings.actionbutton

import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.ActionButtonScheme

/** Generic Action Button Configuration model */
sealed class ActionButtonModel(open val scheme: ActionButtonScheme)
