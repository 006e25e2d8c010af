/*
 * Asks the FOTA partition (address and length) of the agent and the partner.
 */
package tws;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

public class TwsQueryPartitionPacket extends RacePacket {
    public TwsQueryPartitionPacket(byte[] role) {
        super((byte) 0x5A, 0x1C19, role);
    }
}
