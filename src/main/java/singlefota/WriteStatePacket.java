/*
 * Writes the agent's FOTA state (payload: 2 bytes LE).
 */
package singlefota;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

public class WriteStatePacket extends RacePacket {
    public WriteStatePacket(byte[] state) {
        super((byte) 0x5A, 0x1C06, state);
    }
}
