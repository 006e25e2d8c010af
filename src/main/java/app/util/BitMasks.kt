/*
 * Extension that visits each set bit of an Int, from lowest to highest.
 */
package app.util

/**
 * Iterates only the set bits using Integer.lowestOneBit to extract powers of two.
 */
inline fun Int.forEachSetBit(body: (bitValue: Int, bitIndex: Int) -> Unit) {
    var bits = this
    var index = 0
    while (bits != 0) {
        val bit = Integer.lowestOneBit(bits)
        // index counts the set bits seen so far, not the bit position: for 0b1010, body gets (2,
        // 0) and then (8, 1).
        body(bit, index)
        index++
        bits = bits xor bit
    }
}
