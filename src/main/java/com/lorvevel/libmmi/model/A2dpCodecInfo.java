/*
 * Decodes an A2DP codec report from a raw payload into unsigned fields and formats them for
 * display. The constructor accepts only a 19-byte payload, reading its fields from offset 6
 * onward. Any other length leaves status at -1 and every other field at zero.
 */
package com.lorvevel.libmmi.model;

import com.lorvevel.libmmi.constant.CodecType;

public class A2dpCodecInfo {

    short status;
    byte preferredRate;
    long latency;
    byte codecType;
    short minBitPool;
    short maxBitPool;
    long bitRate;

    public A2dpCodecInfo(byte[] mPayloadReceived) {
        if (mPayloadReceived.length != 19) {
            this.status = -1;
        } else {
            // Offsets 6 to 18 are read in order: status, rate, a 4-byte latency, codec type, two
            // bit pools, and a 4-byte bit rate.
            this.status = readUint8(mPayloadReceived[6]);
            this.preferredRate = mPayloadReceived[7];
            this.latency = readUint32(mPayloadReceived[8], mPayloadReceived[9], mPayloadReceived[10], mPayloadReceived[11]);
            this.codecType = mPayloadReceived[12];
            this.minBitPool = readUint8(mPayloadReceived[13]);
            this.maxBitPool = readUint8(mPayloadReceived[14]);
            this.bitRate = readUint32(mPayloadReceived[15], mPayloadReceived[16], mPayloadReceived[17], mPayloadReceived[18]);
        }
    }


    /**
     * (2L << 31) - 1 = 4294967295, the largest unsigned 32-bit value, which describe shows as
     * unknown.
     */
    private long unsignedIntMax() {
        return (2L << (32 - 1)) - 1;
    }

    /**
     * (2 << 7) - 1 = 255, the largest value readUint8 can return; describe shows it as unknown.
     */
    private short unsignedByteMax() {
        return (short) ((2 << (8 - 1)) - 1);
    }

    /**
     * Little-endian, with a as the lowest byte: 0x10, 0x27, 0x00, 0x00 gives 10000. Masking with
     * 0xFFL stops a high bit from sign-extending.
     */
    private long readUint32(byte a, byte b, byte c, byte d) {
        return 0L + (a & 0xFFL) + ((b & 0xFFL) << 8) + ((c & 0xFFL) << 16) + ((d & 0xFFL) << 24);
    }

    private short readUint8(byte a) {
        return (short) (0 + ((short) a & 0xFF));

    }

    public long getBitRate() {
        return bitRate;
    }

    public CodecType getCodecType() {
        return CodecType.getCodecType(codecType);
    }


    public long getLatency() {
        return latency;
    }

    public short getMaxBitPool() {
        return maxBitPool;
    }

    public short getMinBitPool() {
        return minBitPool;
    }

    public byte getPreferredRate() {
        return preferredRate;
    }

    public short getStatus() {
        return status;
    }

    public String describe() {
        String s = "";
        // A rate of 0 prints as error; any other value is followed by M, so 2 prints as 2M.
        if (preferredRate == 0) {
            s += ("Preferred_Rate: error");
        } else {
            s += ("Preferred_Rate: " + preferredRate + "M");
        }
        s += (", Latency: " + latency);
        s += (", Codec_Type: " + CodecType.getCodecType(codecType).getName());
        s += (", Min_Bit_Pool: " + (minBitPool == unsignedByteMax() ? "unknown" : minBitPool));
        s += (", Max_Bit_Pool: " + (maxBitPool == unsignedByteMax() ? "unknown" : maxBitPool));
        s += (", Bit_Rate: " + (bitRate == unsignedIntMax() ? "unknown" : bitRate));

        return s;
    }

}
