/*
 * Triggers haptic feedback on a given Android View. It checks a HapticFeedbackType against the two
 * known types and calls performHapticFeedback with the matching framework constant.
 */
package app.haptics

import android.view.HapticFeedbackConstants
import android.view.View

class ViewHapticPerformer(private val view: View) : HapticPerformer {

  /**
   * Maps HapticFeedbackType to the View#performHapticFeedback HapticFeedbackConstants.
   * Unknown types are ignored.
   */
  override fun performHaptic(hapticFeedbackType: HapticFeedbackType) {
    // The branches compare wrapped Ints, so a freshly built HapticFeedbackType with the same code
    // also matches.
    when {
      hapticFeedbackType == HapticFeedbackType.longPress ->
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
      hapticFeedbackType == HapticFeedbackType.textHandleMove ->
        view.performHapticFeedback(HapticFeedbackConstants.TEXT_HANDLE_MOVE)
    }
  }
}
