/*
 * Builds a 10-byte command payload from a sub-type, a mode and two 4-byte addresses.
 */
package app.calvivan;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

public class RangePacket extends RacePacket {
    private byte subType;
    private byte []startAddress;
    private byte []endAddress;
    private byte mode;

    public RangePacket(byte mode, byte subType, byte []startAddress, byte []endAddress){
        super((byte) 90, 1075);
        this.subType = subType;
        this.startAddress = startAddress;
        this.endAddress = endAddress;
        this.mode = mode;
        // Sub-type goes first and mode second. The start address fills bytes 2-5 and the end
        // address bytes 6-9. Each address array needs at least four bytes.
        byte []payload = new byte[10];
        payload[0] = subType;
        payload[1] = mode;
        System.arraycopy(startAddress, 0, payload, 2, 4);
        System.arraycopy(this.endAddress, 0, payload, 6, 4);
        super.setPayload(payload);
        setAddress(startAddress);
    }

    public byte getMode(){
        return this.mode;
    }
}
