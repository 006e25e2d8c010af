/*
 * One gesture record of the AB1562 key-action table, as the headset stores it: the key type
 * (gesture), the action id and its value, written as 8 bytes [type][0x18][action LE][value LE(4)]
 * and exchanged as 16 hex characters. current holds the gestures read back (GetKeyActionStage),
 * pending the gestures to write (SetKeyActionToRamStage).
 */
package com.lorvevel.libmmi1562.model;

import com.lorvevel.libmmi.model.PeerKeyRecord;

import java.util.ArrayList;
import java.util.List;

import keymap.KeyMapEntry;
import util.ByteUtils;

public class GestureTable {
    public static final byte KEY_TYPE_NONE = PeerKeyRecord.EMPTY;
    public static final byte KEY_TYPE_SINGLE = PeerKeyRecord.SINGLE_CLICK;
    public static final byte KEY_TYPE_DOUBLE = PeerKeyRecord.DOUBLE_CLICK;
    public static final byte KEY_TYPE_TRIPLE = PeerKeyRecord.TRIPLE_CLICK;
    public static final byte KEY_TYPE_LONG = PeerKeyRecord.LONG_PRESS;

    public static List<KeyMapEntry> current = new ArrayList<>();
    public static List<KeyMapEntry> pending = new ArrayList<>();

    public byte gesture;
    public short action;
    public int value;

    public GestureTable(byte gesture, short action) {
        this(gesture, action, getDefaultValue(action));
    }

    public GestureTable(byte gesture, short action, int value) {
        this.gesture = gesture;
        this.action = action;
        this.value = value;
    }

    /** The value an action carries by default: every bit for "no action" (0), none otherwise. */
    public static int getDefaultValue(short action) {
        return action == 0 ? 0xFFFFFFFF : 0;
    }

    public String toActionString() {
        byte[] bytes = {gesture, 0x18, (byte) action, (byte) (action >> 8),
                (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
        return ByteUtils.bytesToHex(bytes);
    }

    public static List<GestureTable> parse(String text) {
        List<GestureTable> records = new ArrayList<>();
        for (int i = 0; i + 16 <= text.length(); i += 16) {
            byte[] bytes = ByteUtils.hexToBytes(text.substring(i, i + 16));
            records.add(new GestureTable(bytes[0], (short) ((bytes[2] & 0xFF) | bytes[3] << 8),
                    ByteUtils.bytesToInt(new byte[]{bytes[4], bytes[5], bytes[6], bytes[7]})));
        }
        return records;
    }
}
