/*
 * Collects A2DP latency ranges, AAC and SBC settings and two enable flags into one eagerly
 * created, shared object, then renders them as a sectioned text report. Each parse method fills
 * its own group of fields from its own payload, and the two setters fill the flags. describe
 * therefore reflects whichever calls have run so far, and values persist between calls because the
 * instance is never replaced. A parse method handles a payload that is too short by logging the
 * exception and returning false, not by throwing.
 */
package com.lorvevel.libmmi.model;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi.constant.AACBitRate;
import com.lorvevel.libmmi.constant.AACType;

import util.ByteUtils;

public class A2dpLatencyConfig {
    private static A2dpLatencyConfig instance = new A2dpLatencyConfig();

    LorvevelLogger logger = LorvevelLogger.getInstance();


    private A2dpLatencyConfig() {

    }

    public static A2dpLatencyConfig getInstance() {
        return A2dpLatencyConfig.instance;
    }



    /**
     * Holds five min/max pairs in milliseconds, one pair per mode. Only parseLatency sets them;
     * they stay 0 until it runs.
     */
    int normalMin, normalMax, gamingMin, gamingMax, vendorNormalMin, vendorNormalMax, vendorGamingMin, vendorGamingMax,
            speakerMin, speakerMax; //latency
    boolean aacEnabled;
    boolean threeMEnabled;
    long aacBitRate;
    short aacType;
    short sbcMinBitPool;
    short sbcMaxBitPool;

    private long readUint32(byte a, byte b, byte c, byte d) {
        return 0L + (a & 0xFFL) + ((b & 0xFFL) << 8) + ((c & 0xFFL) << 16) + ((d & 0xFFL) << 24);
    }

    /**
     * The 0xFF mask keeps the byte unsigned, so 0xFA becomes 250 rather than -6.
     */
    private short readUnsignedByte(byte mPayloadReceived) {
        return (short) (0 + ((short) mPayloadReceived & 0xFF));
    }


    public String describe() {
        String str = "";
        str += ("[Basic]\n");
        str += ("-AAC= " + (aacEnabled ? "Enabled" : "Disabled") + "\n");
        str += ("-3M= " + (threeMEnabled ? "Enabled" : "Disabled") + "\n\n");

        str += ("[AAC_SBC_Settings]\n");
        // The stored codes are mapped to names through AACType and AACBitRate. Before
        // parseAacSettings runs, those lookups receive 0.
        str += ("-AAC Type= " + AACType.getAACType(aacType).getName() + "\n");
        str += ("-AAC Bit Rate= " + AACBitRate.getAACBitRate(aacBitRate).getName() + "\n");
        str += ("-SBC Min bitpool= " + sbcMinBitPool + "\n");
        str += ("-SBC Max bitpool= " + sbcMaxBitPool + "\n\n");

        str += ("[A2DP_Latency]\n");
        str += ("-Normal Mode(ms)= " + normalMin + " ~ " + normalMax + "\n");
        str += ("-Gaming Mode(ms)= " + gamingMin + " ~ " + gamingMax + "\n");
        str += ("-Vendor Normal Mode(ms)= " + vendorNormalMin + " ~ " + vendorNormalMax + "\n");
        str += ("-Vendor Gaming Mode(ms)= " + vendorGamingMin + " ~ " + vendorGamingMax + "\n");
        str += ("-Speaker Mode(ms)= " + speakerMin + " ~ " + speakerMax);
        return str;
    }

    /**
     * Reads ten 2-byte values from offsets 9 to 28, passing each pair to bytesToInt with its
     * higher-index byte first. A payload shorter than 29 bytes throws part-way through. Fields
     * assigned before the failing index keep their new values, and the method returns false.
     */
    public boolean parseLatency(byte[] mPayloadReceived) {
        try {
            normalMin = ByteUtils.bytesToInt(mPayloadReceived[10], mPayloadReceived[9]);
            normalMax = ByteUtils.bytesToInt(mPayloadReceived[12], mPayloadReceived[11]);
            gamingMin = ByteUtils.bytesToInt(mPayloadReceived[14], mPayloadReceived[13]);
            gamingMax = ByteUtils.bytesToInt(mPayloadReceived[16], mPayloadReceived[15]);
            vendorNormalMin = ByteUtils.bytesToInt(mPayloadReceived[18], mPayloadReceived[17]);
            vendorNormalMax = ByteUtils.bytesToInt(mPayloadReceived[20], mPayloadReceived[19]);
            vendorGamingMin = ByteUtils.bytesToInt(mPayloadReceived[22], mPayloadReceived[21]);
            vendorGamingMax = ByteUtils.bytesToInt(mPayloadReceived[24], mPayloadReceived[23]);
            speakerMin = ByteUtils.bytesToInt(mPayloadReceived[26], mPayloadReceived[25]);
            speakerMax = ByteUtils.bytesToInt(mPayloadReceived[28], mPayloadReceived[27]);
            return true;
        } catch (Exception e) {
            logger.e(e);
            return false;
        }
    }

    /**
     * Needs at least 13 bytes: a 1-byte type at offset 8 and a little-endian 32-bit bit rate at
     * offsets 9 to 12. If the type is read but the bit rate fails, aacType already holds the new
     * value.
     */
    public boolean parseAacSettings(byte[] mPayloadReceived) {
        try {
            aacType = readUnsignedByte(mPayloadReceived[8]);
            aacBitRate = readUint32(mPayloadReceived[9], mPayloadReceived[10], mPayloadReceived[11], mPayloadReceived[12]);

            return true;
        } catch (Exception e) {
            logger.e(e);
            return false;
        }
    }

    /**
     * Needs at least 10 bytes, with the two bit pools at offsets 8 and 9, each read as unsigned.
     */
    public boolean parseSbcSettings(byte[] mPayloadReceived) {
        try {
            sbcMinBitPool = readUnsignedByte(mPayloadReceived[8]);
            sbcMaxBitPool = readUnsignedByte(mPayloadReceived[9]);

            return true;
        } catch (Exception e) {
            logger.e(e);
            return false;
        }
    }

    /**
     * The flags are not parsed here, so they stay false in describe until these setters are
     * called.
     */
    public void setThreeMEnabled(boolean threeMEnabled) {
        this.threeMEnabled = threeMEnabled;
    }

    public void setAacEnabled(boolean aacEnabled) {
        this.aacEnabled = aacEnabled;
    }
}
