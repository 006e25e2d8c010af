/*
 * The overall level is the single stored level, passed through unchanged.
 */
package app.battery.model

/**
 * Single battery data model class, used to represent headphones battery data with the only single
 * value.
 */
data class SingleBattery(val level: Int) : BatteryLevel() {
    override val overallLevel: Int get() = level
}
