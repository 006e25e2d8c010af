/*
 * Readings for two earbuds and their charging case.
 */
package app.battery.model

data class EarbudsWithCaseBattery(
    private val leftLevel: Int,
    private val rightLevel: Int,
    private val caseLevel: Int,
) : BatteryLevel() {
    /**
     * The case level is left out: left 90, right 70 and case 10 give 70.
     */
    override val overallLevel: Int get() = leftLevel.coerceAtMost(rightLevel)
    val case: Int get() = caseLevel
    val left: Int get() = leftLevel
    val right: Int get() = rightLevel
}
