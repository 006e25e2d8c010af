/*
 * Performs a haptic feedback of a given type (ViewHapticPerformer does it on a View).
 */
package app.haptics

interface HapticPerformer {
    fun performHaptic(hapticFeedbackType: HapticFeedbackType)
}
