/*
 * Writes flash pages: the storage role code, the page count, then per page its checksum, address
 * and 256 bytes.
 */
package flashcmd;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

public class WriteFlashPacket extends RacePacket {
    public WriteFlashPacket(byte roleCode, byte count, FlashPage[] pages) {
        super((byte) 0x5A, 0x0402);
        byte[] payload = new byte[2 + pages.length * 261];
        payload[0] = roleCode;
        payload[1] = count;
        for (int i = 0; i < pages.length; i++) {
            int offset = 2 + i * 261;
            payload[offset] = pages[i].checksum;
            System.arraycopy(pages[i].address, 0, payload, offset + 1, 4);
            System.arraycopy(pages[i].data, 0, payload, offset + 5, 256);
        }
        setPayload(payload);
    }
}
