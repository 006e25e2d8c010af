/*
 * Checks the bytes OtaPackets builds for data, file and commit packets and where OtaPacket.encode
 * places a payload.
 */
package ota3

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.File

class OtaPacketsTest {
    @Test
    fun dataAndFilePacketsCarryTheirUpgradeHeader() {
        val last = OtaPackets.buildDataPacket(true, byteArrayOf(7, 8, 9))
        // With 3 data bytes the length field holds 4 and the next byte is 1 for a last packet; 300
        // bytes give 301 and 0.
        assertArrayEquals(byteArrayOf(4, 0, 4, 1, 7, 8, 9), last.payload)
        assertEquals(0, OtaPackets.buildDataPacket(false, ByteArray(300)).payload[3].toInt())
        assertEquals(301, OtaPackets.readInt(OtaPackets.buildDataPacket(false, ByteArray(300)).payload, 1, 2, false))
        val file = OtaPackets.buildFilePacket(File("unused"))
        assertArrayEquals(byteArrayOf(19, 0, 4), file.payload.copyOfRange(0, 3))
        assertArrayEquals(last.payload, OtaPacket.encode(last).copyOfRange(4, 11))
    }

    @Test
    fun anOperationWithoutPayloadIsEncodedWithItsHeader() {
        assertArrayEquals(byteArrayOf(0, 10, 6, 66, 14, 0, 0), OtaPacket.encode(OtaPackets.buildPostRebootCommitPacket()))
    }
}
