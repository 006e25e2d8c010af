/*
 * Builds the two supported HapticFeedbackType values directly from Android's
 * HapticFeedbackConstants codes.
 */
package app.haptics

import android.view.HapticFeedbackConstants

object HapticTypes {
    val longPress: HapticFeedbackType = HapticFeedbackType(HapticFeedbackConstants.LONG_PRESS)
    val textHandleMove: HapticFeedbackType = HapticFeedbackType(HapticFeedbackConstants.TEXT_HANDLE_MOVE)
}
