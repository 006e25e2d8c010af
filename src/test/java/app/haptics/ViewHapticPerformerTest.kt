/*
 * Checks that ViewHapticPerformer performs the view feedback constant that matches a
 * HapticFeedbackType, as recorded by Robolectric's view shadow.
 */
package app.haptics

import android.view.HapticFeedbackConstants
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ViewHapticPerformerTest {
    @Test
    fun performsTheMatchingFeedbackOnTheView() {
        val view = View(RuntimeEnvironment.getApplication())
        ViewHapticPerformer(view).performHaptic(HapticFeedbackType.textHandleMove)
        assertEquals(HapticFeedbackConstants.TEXT_HANDLE_MOVE, shadowOf(view).lastHapticFeedbackPerformed())

        // After the unknown type -7, the last recorded feedback must still be TEXT_HANDLE_MOVE
        // from the first call.
        ViewHapticPerformer(view).performHaptic(HapticFeedbackType(-7))
        assertEquals(HapticFeedbackConstants.TEXT_HANDLE_MOVE, shadowOf(view).lastHapticFeedbackPerformed())
    }
}
