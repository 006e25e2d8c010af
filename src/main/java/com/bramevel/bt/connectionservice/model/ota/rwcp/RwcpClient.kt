/*
 * Client side of RWCP (reliable write command protocol), which carries OTA data over the GAIA data
 * endpoint with writes that get no response. Each segment is one header byte, opcode (2 bits) and
 * sequence number (6 bits), then the data. The client opens a session with SYN, sends DATA
 * segments keeping at most WINDOW unacknowledged, and closes with RST once everything is
 * acknowledged. The server answers SYN_ACK, DATA_ACK (everything up to that sequence number), GAP
 * (resend after the sequence number it names) and RST (the session is over).
 */
package com.bramevel.bt.connectionservice.model.ota.rwcp

import java.util.LinkedList

class RwcpClient(private val listener: Listener) {

    interface Listener {
        /** The session is closed (after the server's RST). */
        fun onTransferReset()

        /** Writes one segment; false when it could not be sent. */
        fun onSendData(bytes: ByteArray?): Boolean

        fun onTransferFailed()

        /** count more segments were acknowledged. */
        fun onProgress(count: Int)
    }

    private enum class State { LISTEN, SYN_SENT, ESTABLISHED, CLOSING }

    private var state = State.LISTEN
    private val pending = LinkedList<ByteArray>()
    private val unacknowledged = LinkedList<Pair<Int, ByteArray>>()
    private var nextSequence = 0

    @Synchronized
    fun send(bytes: ByteArray) {
        pending.add(bytes)
        when (state) {
            State.LISTEN -> {
                state = State.SYN_SENT
                write(SYN, 0, ByteArray(0))
            }
            State.ESTABLISHED -> sendWindow()
            else -> {}
        }
    }

    @Synchronized
    fun receive(segment: ByteArray) {
        if (segment.isEmpty()) return
        val opcode = (segment[0].toInt() and 0xFF) shr 6
        val sequence = segment[0].toInt() and SEQUENCE_MASK
        when (opcode) {
            SYN_ACK -> if (state == State.SYN_SENT) {
                state = State.ESTABLISHED
                nextSequence = (sequence + 1) and SEQUENCE_MASK
                sendWindow()
            }
            DATA_ACK -> if (state == State.ESTABLISHED) acknowledge(sequence)
            GAP -> if (state == State.ESTABLISHED) {
                acknowledge(sequence)
                unacknowledged.forEach { (seq, data) -> write(DATA, seq, data) }
            }
            RST -> {
                val closing = state == State.CLOSING
                reset()
                if (closing) listener.onTransferReset() else listener.onTransferFailed()
            }
        }
    }

    @Synchronized
    fun reset() {
        state = State.LISTEN
        pending.clear()
        unacknowledged.clear()
        nextSequence = 0
    }

    private fun acknowledge(sequence: Int) {
        if (unacknowledged.none { it.first == sequence }) return
        var count = 0
        while (unacknowledged.isNotEmpty()) {
            val (seq, _) = unacknowledged.removeFirst()
            count++
            if (seq == sequence) break
        }
        listener.onProgress(count)
        sendWindow()
    }

    private fun sendWindow() {
        while (unacknowledged.size < WINDOW && pending.isNotEmpty()) {
            val data = pending.removeFirst()
            val sequence = nextSequence
            nextSequence = (nextSequence + 1) and SEQUENCE_MASK
            unacknowledged.add(sequence to data)
            if (!write(DATA, sequence, data)) {
                listener.onTransferFailed()
                return
            }
        }
        if (pending.isEmpty() && unacknowledged.isEmpty() && state == State.ESTABLISHED) {
            state = State.CLOSING
            write(RST, nextSequence, ByteArray(0))
        }
    }

    private fun write(opcode: Int, sequence: Int, data: ByteArray): Boolean =
        listener.onSendData(byteArrayOf(((opcode shl 6) or sequence).toByte()) + data)

    private companion object {
        // client opcodes
        const val DATA = 0
        const val SYN = 1
        // server opcodes
        const val DATA_ACK = 0
        const val SYN_ACK = 1
        const val RST = 2
        const val GAP = 3
        const val SEQUENCE_MASK = 0x3F
        const val WINDOW = 15
    }
}
