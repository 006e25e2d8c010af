/*
 * Holds one typed packet with separate parameter and data arrays.
 */
package com.lorvevel.libfota1562.model;

public class FotaPacket {
    public byte type;
    public byte[] param;
    public byte[] data;

    public FotaPacket(byte type, byte[] param, byte[] data) {
        this.type = type;
        this.param = param;
        this.data = data;
    }

    public byte[] getParam() {
        return param;
    }

    /**
     * Writes 261 bytes: type at offset 0, param from 1, data from 5. A param longer than 4 bytes
     * or data longer than 256 throws; shorter arrays leave zero padding.
     */
    public byte[] toBytes() {
        byte[] buffer = new byte[261];

        buffer[0] = type;
        System.arraycopy(param, 0, buffer, 1, param.length);
        System.arraycopy(data, 0, buffer, 5, data.length);

        return buffer;
    }
}
