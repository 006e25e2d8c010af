/*
 * Asks both earbuds to apply the stored image.
 */
package tws;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

public class TwsCommitPacket extends RacePacket {
    public TwsCommitPacket() {
        super((byte) 0x5A, 0x1C11);
    }
}
