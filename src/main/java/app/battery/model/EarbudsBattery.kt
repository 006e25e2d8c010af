/*
 * Two earbud levels; overallLevel is the lower one, so left 80 and right 35 give 35.
 */
package app.battery.model

data class EarbudsBattery(
    private val leftLevel: Int,
    private val rightLevel: Int,
) : BatteryLevel() {
    override val overallLevel: Int get() = leftLevel.coerceAtMost(rightLevel)
    val left: Int get() = leftLevel
    val right: Int get() = rightLevel
}
