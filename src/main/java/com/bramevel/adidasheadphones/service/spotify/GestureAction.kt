package com.bramevel.adidasheadphones.service.spotify

import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.ABUtils

/**
 * What a button gesture plays in the music app: the chosen item's name and its URI.
 */
data class GestureAction(val name: String?, val uri: String?)

/**
 * One device's gesture actions, stored as JSON in preferences.
 */
data class GestureActionMap(val gestureActions: Map<ABUtils.GestureType, GestureAction>)

/**
 * Gesture actions per action button, for devices with a button on each earbud.
 */
data class AbGestureActionMap(val abGestureActions: Map<ABUtils.ABNumber, Map<ABUtils.GestureType, GestureAction>>)
