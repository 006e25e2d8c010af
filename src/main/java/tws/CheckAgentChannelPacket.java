/*
 * Asks the agent which channel it plays (reply byte 7: 1 when the agent is the right earbud).
 */
package tws;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

public class CheckAgentChannelPacket extends RacePacket {
    public CheckAgentChannelPacket() {
        super((byte) 0x5A, 0x0CD4);
    }
}
