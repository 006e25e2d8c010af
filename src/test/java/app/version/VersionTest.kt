/*
 * Checks Version.isNewerVersion, which must be true when its second argument is the newer version.
 * Also checks stripBuildSuffix, which drops a parenthesised build number but keeps the space
 * before it.
 */
package app.version

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class VersionTest {
    @Test
    fun comparesTheFirstDifferingPart() {
        assertTrue(Version.isNewerVersion("4.2.3.8", "4.2.3.9"))
        assertFalse(Version.isNewerVersion("4.2.3.9", "4.2.3.9"))
        assertFalse(Version.isNewerVersion("4.3", "4.2.9"))
        assertTrue(Version.isNewerVersion("V1.2", "1.2.0"))
        assertFalse(Version.isNewerVersion("1.a", "1.2"))
    }

    @Test
    fun stripsTheBuildSuffix() {
        assertEquals("1.2 ", Version.stripBuildSuffix("1.2 (34)"))
        assertEquals("4.2.3.9", Version.stripBuildSuffix("4.2.3.9"))
    }
}
