/*
 * Wraps an Int haptic code in a value class whose two known instances come from HapticTypes, and
 * gives them readable names.
 */
package app.haptics

@JvmInline
value class HapticFeedbackType(val value: Int) {

    override fun toString(): String {
        // Compares by the wrapped Int, so any other code prints "Invalid".
        return when (this) {
            longPress -> "LongPress"
            textHandleMove -> "TextHandleMove"
            else -> "Invalid"
        }
    }

    companion object {
        val longPress: HapticFeedbackType
            get() = HapticTypes.longPress
        val textHandleMove: HapticFeedbackType
            get() = HapticTypes.textHandleMove

        fun values(): List<HapticFeedbackType> {
            return listOf(longPress, textHandleMove)
        }
    }
}
