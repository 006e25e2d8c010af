/*
 * Decodes a fixed-layout 31-byte payload into playback parameters, starting at offset 6. It reads
 * three single bytes as unsigned sizes, keeps four bytes raw, and reads four little-endian 32-bit
 * intervals. A payload of any other length leaves maxSize at -1, which getStatus reports, and
 * leaves every other field at zero.
 */
package com.lorvevel.libmmi.model;

public class PlaybackParams {

    short maxSize;
    byte codecVersion;
    byte channelCount;
    long interval1;
    long interval2;
    long interval3;
    long interval4;
    byte flags;
    byte mode;
    short minSize;
    short sizeLimit;

    public PlaybackParams(byte[] mPayloadReceived) {
        if (mPayloadReceived.length != 31) {
            this.maxSize = -1;
        } else {
            // The 0xFF mask turns a byte of 0xFF into 255, so -1 can come only from the length
            // check above.
            this.maxSize = readSignedByte(mPayloadReceived[6]);
            this.codecVersion = mPayloadReceived[7];
            this.channelCount = mPayloadReceived[8];
            this.interval1 = readUint32(mPayloadReceived[9], mPayloadReceived[10], mPayloadReceived[11], mPayloadReceived[12]);
            this.interval2 = readUint32(mPayloadReceived[13], mPayloadReceived[14], mPayloadReceived[15], mPayloadReceived[16]);
            this.interval3 = readUint32(mPayloadReceived[17], mPayloadReceived[18], mPayloadReceived[19], mPayloadReceived[20]);
            this.interval4 = readUint32(mPayloadReceived[21], mPayloadReceived[22], mPayloadReceived[23], mPayloadReceived[24]);
            this.flags = mPayloadReceived[25];
            this.mode = mPayloadReceived[26];
            this.minSize = readSignedByte(mPayloadReceived[27]);
            this.sizeLimit = readSignedByte(mPayloadReceived[28]);
        }
    }
    private int readUint16(byte a, byte b) {
        return 0 + (a & 0xFF) + ((b & 0xFF) << 8);
    }

    /**
     * The lowest byte comes first: 0xE8, 0x03, 0x00, 0x00 gives 1000, and masking with 0xFFL keeps
     * each byte unsigned.
     */
    private long readUint32(byte a, byte b, byte c, byte d) {
        return  0L + (a & 0xFFL) + ((b & 0xFFL) << 8) + ((c & 0xFFL) << 16) + ((d & 0xFFL) << 24);
    }

    private short readSignedByte(byte a) {
        return (short) (0 + ((short) a & 0xFF));
    }

    public short getMaxSize() {
        return minSize;
    }

    public byte getFlags() {
        return flags;
    }

    public long getInterval2() {
        return interval2;
    }

    public long getInterval3() {
        return interval3;
    }

    public long getInterval4() {
        return interval4;
    }

    public long getInterval1() {
        return interval1;
    }

    public short getSizeLimit() {
        return sizeLimit;
    }

    public byte getMode() {
        return mode;
    }

    public byte getChannelCount() {
        return channelCount;
    }

    public byte getCodecVersion() {
        return codecVersion;
    }

    /**
     * Returns the maxSize field, so -1 signals that the payload had the wrong length.
     */
    public short getStatus() {
        return maxSize;
    }

}
