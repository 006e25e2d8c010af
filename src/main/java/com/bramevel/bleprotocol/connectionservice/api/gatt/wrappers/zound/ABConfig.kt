/*
 * Action button settings plus the scheme they were read with.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

data class ABConfig(
    val abConfigs: Set<ButtonConfiguration>,
    val scheme: ActionButtonScheme,
) {
    // Equality looks only at the button configurations, not at the scheme
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ABConfig

        // Equal size plus containsAll gives set equality regardless of order, and hashCode uses
        // only abConfigs so it agrees with equals.
        if (abConfigs.size != other.abConfigs.size) return false
        return abConfigs.containsAll(other.abConfigs)
    }

    override fun hashCode(): Int = abConfigs.hashCode()
}
