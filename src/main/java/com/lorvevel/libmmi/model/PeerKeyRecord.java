/*
 * Represents one key-mapping record as an 8-byte frame carried as 16 hex characters: a type byte,
 * a frame-header byte, a 16-bit id and a 32-bit value. Records come from a hex string, either one
 * at a time or in bulk through parseAll, or from a type and id, in which case computeMask derives
 * the value. encode turns a record back into hex. FRAME_HEADER is a static field shared by every
 * instance, so parsing any record changes the header byte that every later encode writes.
 */
package com.lorvevel.libmmi.model;

import keymap.KeyMapEntry;
import util.ByteUtils;

import java.util.ArrayList;
import java.util.List;

//key mapping
public class PeerKeyRecord {
    public byte type;
    public short id;
    public int value;

    /**
     * Ids accepted by computeMask; CODE_NONE selects the all-bits mask rather than an index list.
     */
    public static final short CODE_NONE = 0x00;
    public static final short CODE_0B = 0x0B;
    public static final short CODE_18 = 0x18;
    public static final short CODE_20 = 0x20;
    public static final short CODE_21 = 0x21;
    public static final short CODE_22 = 0x22;
    public static final short CODE_53 = 0x53;
    public static final short CODE_55 = 0x55;
    public static final short CODE_5A = 0x5A;
    public static final short CODE_5B = 0x5B;
    public static final short CODE_90 = 0x90;
    public static final short CODE_91 = 0x91;
    public static final short CODE_92 = 0x92;
    public static final short CODE_94 = 0x94;
    public static final short CODE_113 = 0x113;
    public static final short CODE_100 = 0x100;
    public static final short CODE_101 = 0x101;
    public static final short CODE_102 = 0x102;
    public static final short CODE_103 = 0x103;
    public static final short CODE_104 = 0x104;
    public static final short CODE_105 = 0x105;
    public static final short CODE_106 = 0x106;
    public static final short CODE_11A = 0x11A;
    public static final short CODE_11B = 0x11B;
    public static final short CODE_120 = 0x120;
    public static final short CODE_121 = 0x121;
    public static final short CODE_123 = 0x123;
    public static final short CODE_124 = 0x124;
    public static final short CODE_10F = 0x10F;
    public static final short CODE_110 = 0x110;
    public static final short CODE_115 = 0x115;
    public static final short CODE_116 = 0x116;
    public static final short CODE_130 = 0x130;
    public static final short CODE_131 = 0x131;
    public static final short CODE_0A = 0x0A;

    /**
     * Static, so both lists are shared by every part of the program that uses this class.
     */
    public static List<KeyMapEntry> entries = new ArrayList<>();
    public static List<KeyMapEntry> peerKeyMap = new ArrayList<>();

    /**
     * Static and rewritten by the String constructor, so it holds whatever byte 1 of the most
     * recently parsed record was.
     */
    public static byte FRAME_HEADER = 0x18;
    public static byte TYPE_DEFAULT = 0;
    public static byte TYPE_0 = 0;
    public static byte TYPE_1 = 0x01;
    public static byte TYPE_2 = 0x02;
    public static byte TYPE_3 = 0x03;
    public static byte TYPE_4 = 0x04;
    public static byte TYPE_5 = 0x05;
    public static byte TYPE_6 = 0x06;
    public static byte TYPE_7 = 0x07;
    public static byte TYPE_8 = 0x08;
    public static byte TYPE_9 = 0x09;
    public static byte TYPE_10 = 0x0A;
    public static byte TYPE_11 = 0x0B;
    public static byte TYPE_12 = 0x0C;
    public static byte TYPE_13 = 0x0D;
    public static byte TYPE_14 = 0x0E;
    public static byte TYPE_15 = 0x0F;
    public static byte TYPE_16 = 0x10;

    /**
     * Shift amounts used by computeMask; BIT_n sets bit n of the value.
     */
    public static byte BIT_0 = 0;
    public static byte BIT_1 = 1;
    public static byte BIT_2 = 2;
    public static byte BIT_3 = 3;
    public static byte BIT_4 = 4;
    public static byte BIT_5 = 5;
    public static byte BIT_6 = 6;
    public static byte BIT_7 = 7;
    public static byte BIT_8 = 8;
    public static byte BIT_9 = 9;
    public static byte BIT_10 = 10;
    public static byte BIT_16 = 16;
    public static byte BIT_24 = 24;
    public static byte BIT_25 = 25;
    public static byte BIT_26 = 26;
    public static byte BIT_27 = 27;
    public static byte BIT_28 = 28;
    // Key-type bytes of the gesture records that the key map stages read and write.
    public static final byte EMPTY = 0x00;
    public static final byte SINGLE_CLICK = 0x01;
    public static final byte DOUBLE_CLICK = 0x02;
    public static final byte TRIPLE_CLICK = 0x03;
    public static final byte LONG_PRESS = 0x04;
    public static final byte VOICE_CLICK = 0x05;
    public static final byte TRIPLE_CLICK_PAIR = 0x06;
    public static final byte TRIPLE_CLICK_TAIL = 0x07;
    public static final byte VOICE_CLICK_PAIR = 0x08;
    public static final byte PAIR_HEAD = 0x09;
    public static final byte PAIR_TAIL = 0x0A;
    public static final byte SUFFIX_HEAD = 0x0B;

    /**
     * Value is derived from the id, so the id must be one that computeMask handles.
     */
    public PeerKeyRecord(byte type, short id) {
        this.type = type;
        this.id = id;
        this.value = computeMask(id);
    }

    public PeerKeyRecord(byte type, short id, int value) {
        this.type = type;
        this.id = id;
        this.value = value;
    }

    /**
     * Expects at least 16 hex characters (8 bytes); shorter input leaves bytes missing and
     * indexing fails.
     */
    public PeerKeyRecord(String data) {
        byte[] bytes = ByteUtils.hexToBytes(data);

        this.type = bytes[0];
        // Writes the shared static header rather than a per-record field.
        FRAME_HEADER = bytes[1];
        // The id is built from bytes 2 and 3, with byte 3 passed first.
        this.id = ByteUtils.bytesToShort(bytes[3], bytes[2]);
        this.value = ByteUtils.bytesToInt(new byte[]{bytes[4], bytes[5], bytes[6], bytes[7]});
    }

    public static List<PeerKeyRecord> parseAll(String data) {
        List<PeerKeyRecord> result = new ArrayList<>();
        // Integer division drops any trailing remainder under 16 characters, and an empty string
        // gives an empty list; for example, 40 characters give 2 records and the last 8 are
        // ignored.
        int recordCount = data.length() / 16;
        for (int i = 0; i < recordCount; i++) {
            result.add(new PeerKeyRecord(data.substring(i * 16, (i + 1) * 16)));
        }
        return result;
    }

    public String encode() {
        byte[] bytes = new byte[8];

        bytes[0] = type;
        bytes[1] = FRAME_HEADER;
        // Low byte of the id goes first, at byte 2, and the high byte follows; masking with 0xFF
        // discards the sign extension from the shift.
        bytes[2] = (byte) (id & 0xFF);
        bytes[3] = (byte) ((id >> 8) & 0xFF);
        // The value is written least significant byte first, into bytes 4 to 7.
        bytes[4] = (byte) (value & 0xFF);
        bytes[5] = (byte) ((value >> 8) & 0xFF);
        bytes[6] = (byte) ((value >> 16) & 0xFF);
        bytes[7] = (byte) ((value >> 24) & 0xFF);

        return ByteUtils.bytesToHex(bytes);
    }


    // Builds a bit mask from the bit indices allowed for the given id
    public int computeMask(short id) {
        byte[] indices = null;

        // An id matching no case leaves indices null, and the loop below then throws
        // NullPointerException.
        switch (id) {
            case CODE_NONE:
                // 0xFFFFFFFF is -1 as an int, with all 32 bits set.
                return 0xFFFFFFFF;

            case CODE_20:
            case CODE_21:
            case CODE_22:
            case CODE_10F:
            case CODE_110:
            case CODE_120:
                // Bits 3, 16, 24 and 28 give 0x11010008.
                indices = new byte[]{BIT_3, BIT_24, BIT_28, BIT_16};
                break;

            case CODE_0B:
            case CODE_0A:
                indices = new byte[]{BIT_3, BIT_4, BIT_5, BIT_6, BIT_8, BIT_9, BIT_10, BIT_24, BIT_25, BIT_28, BIT_16};
                break;

            case CODE_18:
                indices = new byte[]{BIT_1, BIT_2, BIT_3, BIT_4, BIT_5, BIT_6, BIT_7, BIT_8, BIT_9, BIT_10, BIT_24, BIT_25, BIT_26, BIT_28, BIT_16};
                break;

            case CODE_100:
            case CODE_102:
            case CODE_103:
            case CODE_104:
            case CODE_105:
            case CODE_106:
            case CODE_11A:
            case CODE_11B:
            case CODE_121:
                indices = new byte[]{BIT_3, BIT_24, BIT_1, BIT_2, BIT_28, BIT_16};
                break;

            case CODE_101:
                indices = new byte[]{BIT_3, BIT_24, BIT_1, BIT_2, BIT_6, BIT_7, BIT_4, BIT_5, BIT_8, BIT_9, BIT_10, BIT_28, BIT_16};
                break;

            case CODE_90:
            case CODE_91:
            case CODE_92:
            case CODE_94:
                indices = new byte[]{BIT_0, BIT_1, BIT_2, BIT_3, BIT_6, BIT_10, BIT_24,  BIT_25, BIT_4,  BIT_5, BIT_7, BIT_8, BIT_9, BIT_28, BIT_16};
                break;

            // Bits 0 to 3 give 0x0000000F.
            case CODE_53:
                indices = new byte[]{BIT_0, BIT_1, BIT_2, BIT_3};
                break;

            case CODE_55:
            case CODE_5A:
            case CODE_5B:
            case CODE_113:
                indices = new byte[]{BIT_24, BIT_28, BIT_16};
                break;

            case CODE_123:
            case CODE_131:
                indices = new byte[]{BIT_2, BIT_1, BIT_3, BIT_24};
                break;

            case CODE_124:
            case CODE_116:
                // A single bit gives 1 << 27 = 0x08000000.
                indices = new byte[]{BIT_27};
                break;

            case CODE_115:
            case CODE_130:
                // Bits 3 and 24 give 0x01000008.
                indices = new byte[]{BIT_3, BIT_24};
                break;
        }

        int mask = 0;
        // ORs one bit per listed index, so order and repeats in the list do not change the result.
        for (byte index : indices) {
            mask = mask | ( 1 << index);
        }

        return mask;
    }
}
