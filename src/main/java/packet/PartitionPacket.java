/*
 * Asks the SHA-256 of a flash range of one role: role, storage role code, address, length.
 */
package packet;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

public class PartitionPacket extends RacePacket {
    public PartitionPacket(byte role, byte roleCode, byte[] address, byte[] length) {
        super((byte) 0x5A, 0x0431, new byte[]{role, roleCode, address[0], address[1], address[2], address[3], length[0], length[1], length[2], length[3]});
    }
}
