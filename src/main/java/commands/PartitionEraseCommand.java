/*
 * Asks which 4 KB blocks of a flash range of one role are erased: role, storage role code, address, length.
 */
package commands;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

public class PartitionEraseCommand extends RacePacket {
    public PartitionEraseCommand(byte role, byte roleCode, byte[] address, byte[] length) {
        super((byte) 0x5A, 0x0433, new byte[]{role, roleCode, address[0], address[1], address[2], address[3], length[0], length[1], length[2], length[3]});
    }
}
