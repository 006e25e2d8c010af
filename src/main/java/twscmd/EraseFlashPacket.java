/*
 * Erases one 4 KB block on each side: per side the role code, the length and the address.
 */
package twscmd;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

public class EraseFlashPacket extends RacePacket {
    public EraseFlashPacket(byte firstRole, byte[] firstLength, byte[] firstAddress, byte secondRole, byte[] secondLength, byte[] secondAddress) {
        super((byte) 0x5A, 0x0432);
        byte[] payload = new byte[18];
        payload[0] = firstRole;
        System.arraycopy(firstLength, 0, payload, 1, 4);
        System.arraycopy(firstAddress, 0, payload, 5, 4);
        payload[9] = secondRole;
        System.arraycopy(secondLength, 0, payload, 10, 4);
        System.arraycopy(secondAddress, 0, payload, 14, 4);
        setPayload(payload);
    }
}
