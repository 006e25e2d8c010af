/*
 * Builds fixed-layout command payloads from a one-byte mode and type plus two 4-byte addresses.
 * The address arrays are kept by reference. The getters return the constructor's type and mode.
 */
package app.calvivan;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

public class DualRangePacket extends RacePacket {
    private byte []startAddress;
    private byte []endAddress;
    private byte type;
    private byte mode;

    public DualRangePacket(byte type, byte mode, byte []startAddress, byte []endAddress){
        super((byte) 90, 1073, null);
        this.startAddress = startAddress;
        this.endAddress = endAddress;
        this.mode = mode;
        this.type = type;
        // Byte 0 holds mode and byte 1 holds type. Bytes 2-5 hold the start address and bytes 6-9
        // the end address. Only the first four bytes of each array are copied, and shorter arrays
        // make arraycopy throw.
        byte []payload = new byte[10];
        payload[0] = mode;
        payload[1] = type;
        System.arraycopy(startAddress, 0, payload, 2, 4);
        System.arraycopy(this.endAddress, 0, payload, 6, 4);
        super.setPayload(payload);
        setAddress(startAddress);
    }

    public DualRangePacket(byte type, byte mode, byte []startAddress, byte []endAddress, boolean extendedFormat){
        super((byte) 90, 1073, null);
        this.startAddress = startAddress;
        this.endAddress = endAddress;
        this.mode = mode;
        this.type = type;
        // This layout is eleven bytes long. A leading 0x1 is followed by type and then mode, the
        // reverse of the other constructor. The start address goes at bytes 3-6 and the end
        // address at 7-10.
        byte []payload = new byte[11];
        payload[0] = 0x1;
        payload[1] = type;
        payload[2] = mode;
        System.arraycopy(startAddress, 0, payload, 3, 4);
        System.arraycopy(this.endAddress, 0, payload, 7, 4);
        super.setPayload(payload);
        setAddress(startAddress);
    }

    public byte getType(){
        return this.type;
    }

    public byte getMode(){
        return this.mode;
    }
}
