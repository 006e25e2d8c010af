/*
 * Asks the FOTA states of both earbuds.
 */
package twscmd;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

public class QueryStatePacket extends RacePacket {
    public QueryStatePacket() {
        super((byte) 0x5A, 0x1C12);
    }
}
