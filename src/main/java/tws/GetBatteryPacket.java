/*
 * Asks the battery level of one role (payload: the role byte).
 */
package tws;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

public class GetBatteryPacket extends RacePacket {
    public GetBatteryPacket(byte[] role) {
        super((byte) 0x5A, 0x0CD6, role);
    }
}
