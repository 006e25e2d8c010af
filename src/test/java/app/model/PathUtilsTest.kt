/*
 * Checks that joinSegments joins segments with slashes and yields an empty string when there are
 * none.
 */
package app.model

import org.junit.Assert.assertEquals
import org.junit.Test

class PathUtilsTest {
    @Test
    fun joinsSegmentsWithSlashes() {
        assertEquals("settings/eq/custom", NavigationPath(listOf("settings", "eq", "custom")).joinSegments())
        assertEquals("", NavigationPath(emptyList()).joinSegments())
    }
}
