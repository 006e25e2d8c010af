/*
 * Steps a level by adding or subtracting the step and clamping to the bound, so 9 plus 3 with max
 * 10 gives 10. Values are formatted as plain decimal digits.
 */
package app.levelcontrol

import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost

object LinearLevelMapper : LevelMapper() {
    override fun getDecrementedValue(value: Int, step: Int, min: Int) = (value - step).coerceAtLeast(min)
    override fun getIncrementedValue(value: Int, step: Int, max: Int) = (value + step).coerceAtMost(max)
    override fun formatValue(value: Int) = value.toString()
}
