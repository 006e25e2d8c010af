/*
 * First byte of an EQ settings write: [op, step] changes the active step, [op, step, preset]
 * assigns a preset to a step.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

enum class EqOperation(val value: Int) {
    CHANGE_ACTIVE_STEP(0x01),
    ASSIGN_STEP_PRESET(0x02),
}
