/*
 * Groups OTA opcode values as compile-time constants in a companion object, referenced through the
 * class name.
 */
package ota2

/**
 * Opcodes used for OTA updates.
 */
class OtaOpcodes {
    companion object {
        /**
         * opcodeNone is an Int while the rest are Byte, so comparing it with them or with a
         * received byte needs a conversion first.
         */
        const val opcodeNone = 0
        const val opcodeOne: Byte = 1
        const val opcodeFour: Byte = 4
        const val opcodeSeven: Byte = 7
        const val opcodeTwelve: Byte = 12
        const val opcodeFourteen: Byte = 14
        const val opcodeFifteen: Byte = 15
        const val opcodeNineteen: Byte = 19
        const val opcodeTwentyTwo: Byte = 22

        /**
         * opcodeOneAlt equals opcodeOne, so a byte value of 1 matches both names; the other values
         * in this group do not repeat the first group.
         */
        const val opcodeOneAlt: Byte = 1
        const val opcodeZero: Byte = 0
        const val opcodeTwo: Byte = 2
        const val opcodeThree: Byte = 3
        const val opcodeEleven: Byte = 11
        const val opcodeSixteen: Byte = 16
        const val opcodeEighteen: Byte = 18
        const val opcodeTwenty: Byte = 20
        const val opcodeSeventeen: Byte = 17
        const val opcodeTwentyOne: Byte = 21
        const val opcodeTwentyThree: Byte = 23
        const val opcodeThirtyOne: Byte = 31
    }
}
