/*
 * Action-button setup for a device with one button: a single configuration plus its scheme.
 */
package com.bramevel.adidasheadphones.model.settings.actionbutton

import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.ActionButtonScheme

data class SingleABConfiguration(
	val singleConfig: ABData,
	override val scheme: ActionButtonScheme
) : ActionButtonModel(scheme)
