/*
 * DSP suspend (0x0E01), no payload.
 */
package dsp;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

public class SuspendDspPacket extends RacePacket {
    public SuspendDspPacket() {
        super((byte) 0x5A, 0x0E01);
    }
}
