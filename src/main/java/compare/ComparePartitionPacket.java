/*
 * The range-hash request under the name the single compare stage uses.
 */
package compare;

import packet.PartitionPacket;

public class ComparePartitionPacket extends PartitionPacket {
    public ComparePartitionPacket(byte role, byte roleCode, byte[] address, byte[] length) {
        super(role, roleCode, address, length);
    }
}
