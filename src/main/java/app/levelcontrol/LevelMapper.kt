/*
 * Declares the closed set of strategies LevelControl uses to step a level up or down and render it
 * as text.
 */
package app.levelcontrol

sealed class LevelMapper {
    abstract fun getDecrementedValue(value: Int, step: Int = 1, min: Int = LevelControl.DEFAULT_MIN_VALUE): Int
    abstract fun getIncrementedValue(value: Int, step: Int = 1, max: Int = LevelControl.DEFAULT_MAX_VALUE): Int
    abstract fun formatValue(value: Int): String
}
