/*
 * Opens the partner's FOTA transaction.
 */
package twscmd;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

public class StartTransactionPacket extends RacePacket {
    public StartTransactionPacket() {
        super((byte) 0x5A, 0x1C13);
    }
}
