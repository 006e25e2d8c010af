/*
 * Checks that a CircularArrayList of capacity 3 rejects a fourth add with IllegalStateException.
 * It also checks that slots freed at the front are reused as later adds wrap around, and that
 * order holds across removeAt and indexed add.
 */
package app.circular

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class CircularArrayListTest {
    @Test
    fun wrapsAroundAfterRemovingFromTheFront() {
        val list = CircularArrayList<Int>(3)
        list.addAll(listOf(1, 2, 3))
        assertThrows(IllegalStateException::class.java) { list.add(4) }

        assertEquals(1, list.removeAt(0))
        list.add(4)
        assertEquals(2, list.removeAt(0))
        list.add(5)
        assertEquals(listOf(3, 4, 5), list)

        assertEquals(4, list.removeAt(1))
        list.add(1, 7)
        assertEquals(listOf(3, 7, 5), list)
    }
}
