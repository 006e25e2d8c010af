/*
 * Asks the agent to hand its role over to the partner (role switch).
 */
package tws;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

public class RhoPacket extends RacePacket {
    public RhoPacket() {
        super((byte) 0x5A, 0x0CD7);
    }
}
