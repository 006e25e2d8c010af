/*
 * Checks forEachSetBit on 0b1010: it visits bit value 2 and then 8, lowest first, with indexes 0
 * and 1.
 */
package app.util

import org.junit.Assert.assertEquals
import org.junit.Test

class BitMasksTest {
    @Test
    fun visitsSetBitsFromLowestWithTheirCount() {
        val seen = mutableListOf<Pair<Int, Int>>()
        0b1010.forEachSetBit { bit, index -> seen += bit to index }
        assertEquals(listOf(2 to 0, 8 to 1), seen)
    }
}
