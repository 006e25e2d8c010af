/*
 * Checks ThemeOverlayUtils.createOverlayContext. Attributes naming materialThemeOverlay must yield
 * a ContextThemeWrapper with that style. The context must come back unchanged when it is already
 * that wrapper or when attrs is null.
 */
package app.theme.overlay

import androidx.appcompat.view.ContextThemeWrapper
import com.google.android.material.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ThemeOverlayUtilsTest {
    @Test
    fun wrapsTheContextInTheOverlayOnlyOnce() {
        val app = RuntimeEnvironment.getApplication()
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.materialThemeOverlay, "@style/ThemeOverlay.MaterialComponents.Dark").build()

        val wrapped = ThemeOverlayUtils.createOverlayContext(app, attrs, 0, 0) as ContextThemeWrapper
        assertEquals(R.style.ThemeOverlay_MaterialComponents_Dark, wrapped.themeResId)
        assertSame(wrapped, ThemeOverlayUtils.createOverlayContext(wrapped, attrs, 0, 0))
        assertSame(app, ThemeOverlayUtils.createOverlayContext(app, null, 0, 0))
    }
}
