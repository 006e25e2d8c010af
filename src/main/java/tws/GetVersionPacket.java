/*
 * Asks the firmware version string of one role (payload: the role byte).
 */
package tws;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

public class GetVersionPacket extends RacePacket {
    public GetVersionPacket(byte[] role) {
        super((byte) 0x5A, 0x1C07, role);
    }
}
