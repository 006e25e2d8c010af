/*
 * Writes the partner's FOTA state (payload: the state twice, each 2 bytes LE).
 */
package tws;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

public class TwsWriteStatePacket extends RacePacket {
    public TwsWriteStatePacket(byte[] states) {
        super((byte) 0x5A, 0x1C16, states);
    }
}
