/*
 * NV key write (0x0A01): the 2-byte key id, low byte first, then the key's data.
 */
package command;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

public class NvKeyWriteCommand extends RacePacket {
    public NvKeyWriteCommand(int keyId, byte[] data) {
        super((byte) 0x5A, 0x0A01, withKeyId(keyId, data));
    }

    static byte[] withKeyId(int keyId, byte[] data) {
        byte[] payload = new byte[data.length + 2];
        payload[0] = (byte) keyId;
        payload[1] = (byte) (keyId >> 8);
        System.arraycopy(data, 0, payload, 2, data.length);
        return payload;
    }
}
