/*
 * Sealed base for battery readings; each variant reduces to one overallLevel.
 */
package app.battery.model

sealed class BatteryLevel {
    abstract val overallLevel: Int
}
