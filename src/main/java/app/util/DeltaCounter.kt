/*
 * Mutable running total: add(3) then add(-1) leaves count at 2.
 */
package app.util

data class DeltaCounter(var count: Int = 0) {
    fun add(i: Int) {
        count += i
    }
}
