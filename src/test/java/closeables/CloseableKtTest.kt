/*
 * Checks use on an AutoCloseable: it returns the block's result after one close. When both the
 * block and close throw, the block's exception propagates, and the close failure is its only
 * suppressed exception.
 */
package closeables

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class CloseableKtTest {
    @Test
    fun closesAndKeepsTheBlocksFailureFirst() {
        var closed = 0
        val ok = AutoCloseable { closed++ }.use { 42 }
        assertEquals(42, ok)
        assertEquals(1, closed)

        val closeFailure = IllegalStateException("close")
        val blockFailure = IllegalArgumentException("block")
        val thrown = runCatching { AutoCloseable { throw closeFailure }.use { throw blockFailure } }.exceptionOrNull()!!
        assertSame(blockFailure, thrown)
        assertSame(closeFailure, thrown.suppressed.single())
    }
}
