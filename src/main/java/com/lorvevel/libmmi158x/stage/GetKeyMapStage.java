/*
 * Reads the device's key-action setting string and turns it into one KeyMapEntry per key.
 * sendRequest queues a 0x0A00 request carrying address 0xF2D6 and length 0x0064 (100), and records
 * it under stageName. onResponse either falls back to defaultKeyActions when the reported length
 * is zero, or copies the payload from byte 8 on and parses it through parseKeySettings. Either way
 * it appends the entries to PeerKeyRecord.entries and passes them to the listener. Inside
 * parseKeySettings, parsing fills keyActions, buildKeyMap reduces it to keyMap and toKeyCode
 * converts each key, so they must run in that order; relay picks the partner id and inverts side
 * numbering.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.MmiManager;
import com.lorvevel.libmmi.model.PeerKeyRecord;
import keymap.KeyMapEntry;
import util.ByteUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetKeyMapStage extends MmiStage {

    /**
     * Tokens parsed from the most recent setting string. onResponse sets it to null before
     * parsing, and hasKeyAction treats null or empty as no match.
     */
    private List<PeerKeyRecord> keyActions = new ArrayList<>();
    /**
     * One action code per key token, cleared and refilled by every buildKeyMap call. Being a
     * HashMap, its entries come out in no fixed order in parseKeySettings.
     */
    private HashMap<Byte, Integer> keyMap = new HashMap<>();

    public GetKeyMapStage(MmiManager manager) {
        super(manager);
        stageName = "MmiStageGetKeyMap";
        cmdId = 0x0A00;
        cmdSubId = 0x5B;
    }

    /**
     * Linear scan of keyActions for a token whose key and action both match. buildKeyMap calls it
     * once per key and candidate action, so its cost grows with the token count.
     */
    private boolean hasKeyAction(byte key, short action) {
        if (keyActions == null || keyActions.size() == 0) return false;
        for (int i = 0; i < keyActions.size(); i++)
        {
            if (keyActions.get(i).type == key && keyActions.get(i).id == action)
                return true;
        }
        return false;
    }

    /**
     * Fallback used when the device reports no setting: keys A to E each get code 209, the same
     * code buildKeyMap gives keys with no recognized action. Key codes go through toKeyCode, so
     * relay and debugEnabled still apply.
     */
    private List<KeyMapEntry> defaultKeyActions() {
        List<KeyMapEntry> result = new ArrayList<>();
        byte[] keys = new byte[] { PeerKeyRecord.SINGLE_CLICK, PeerKeyRecord.DOUBLE_CLICK, PeerKeyRecord.TRIPLE_CLICK,
                PeerKeyRecord.LONG_PRESS, PeerKeyRecord.VOICE_CLICK,
        };
        for (int i = 0; i < keys.length; i++) {
            result.add(new KeyMapEntry(toKeyCode(keys[i]), 209));
        }
        return result;
    }

    /**
     * Maps a key token to a numeric code in pairs, one value per side. Example: TOKEN_B with relay
     * true and debugEnabled false gives opposite true and code 4, while with relay false it gives 3.
     * TOKEN_F and TOKEN_C share the 5/6 pair.
     */
    private int toKeyCode(byte key)
    {
        // The side selection is inverted for relayed requests
        boolean opposite = relay ? !debugEnabled : debugEnabled;
        if (key == PeerKeyRecord.SINGLE_CLICK)
            return opposite ? 2 : 1;
        if (key == PeerKeyRecord.DOUBLE_CLICK)
            return opposite ? 4 : 3;
        if (key == PeerKeyRecord.PAIR_HEAD || key == PeerKeyRecord.TRIPLE_CLICK)
            return opposite ? 6 : 5;
        if (key == PeerKeyRecord.LONG_PRESS)
            return opposite ? 8 : 7;
        if (key == PeerKeyRecord.VOICE_CLICK)
            return opposite ? 10 : 9;
        // No match
        return -1;
    }

    /**
     * Parses the uppercased string into keyActions, rebuilds keyMap from it and converts each map
     * entry to a KeyMapEntry. The list follows keyMap's iteration order, not key order, and holds
     * an entry for each of keys A to E because buildKeyMap fills any missing key with 209.
     */
    private List<KeyMapEntry> parseKeySettings(String setting) {
        logger.d(stageName, "gesture setting string: " + setting);

        List<KeyMapEntry> result = new ArrayList<>();

        // Input is uppercased first, so parse only ever sees uppercase letters.
        keyActions = PeerKeyRecord.parseAll(setting.toUpperCase());
        logger.d(stageName, "parseKeyStruct().");

        // Must follow the parse above: buildKeyMap reads keyActions only through hasKeyAction and
        // would otherwise see an older or null token list.
        buildKeyMap();
        if (keyMap != null && keyMap.size() != 0) {
            for (Map.Entry<Byte, Integer> entry : keyMap.entrySet()) {
                result.add(new KeyMapEntry(toKeyCode(entry.getKey()), entry.getValue()));
            }
        }
        return result;
    }

    /**
     * Chooses one code per key from the parsed tokens. Checks run in a fixed order and put
     * replaces any existing entry, so when a key carries several recognized actions the last
     * matching check wins. Example: a key with actions 0 and 90 first gets 0, then 6.
     */
    private void buildKeyMap() {
        if (keyMap == null) keyMap = new HashMap<>();
        keyMap.clear();

        byte[] keys = new byte[] { PeerKeyRecord.SINGLE_CLICK, PeerKeyRecord.DOUBLE_CLICK, PeerKeyRecord.TRIPLE_CLICK,
                PeerKeyRecord.LONG_PRESS, PeerKeyRecord.VOICE_CLICK,
        };

        for (int i = 0; i < keys.length; i++)
        {
            if (hasKeyAction(keys[i], (short) 0))
            {
                keyMap.put(keys[i], 0);
            }
            if (hasKeyAction(keys[i], (short) 10))
            {
                keyMap.put(keys[i], 1);
            }
            if (hasKeyAction(keys[i], (short) 11))
            {
                keyMap.put(keys[i], 2);
            }
            if (hasKeyAction(keys[i], (short) 145))
            {
                keyMap.put(keys[i], 3);
            }
            if (hasKeyAction(keys[i], (short) 144))
            {
                keyMap.put(keys[i], 5);
            }
            if (hasKeyAction(keys[i], (short) 90))
            {
                keyMap.put(keys[i], 6);
            }
            if (hasKeyAction(keys[i], (short) 91))
            {
                keyMap.put(keys[i], 7);
            }
            // Code 8 needs both actions 83 and 85 on the same key; either one alone leaves the
            // earlier result in place.
            if (hasKeyAction(keys[i], (short) 83) && hasKeyAction(keys[i], (short) 85))
            {
                keyMap.put(keys[i], 8);
            }
            if (hasKeyAction(keys[i], (short) 146))
            {
                keyMap.put(keys[i], 10);
            }
            if (hasKeyAction(keys[i], (short) 32))
            {
                keyMap.put(keys[i], 160);
            }
            if (hasKeyAction(keys[i], (short) 275))
            {
                keyMap.put(keys[i], 208);
            }
            if (hasKeyAction(keys[i], (short) 304))
            {
                keyMap.put(keys[i], 210);
            }
            if (hasKeyAction(keys[i], (short) 305))
            {
                keyMap.put(keys[i], 211);
            }
            if (hasKeyAction(keys[i], (short) 260))
            {
                keyMap.put(keys[i], 162);
            }
            if (hasKeyAction(keys[i], (short) 258))
            {
                keyMap.put(keys[i], 163);
            }
        }

        // Gestures made of a combination of key actions
        if (hasKeyAction(PeerKeyRecord.TRIPLE_CLICK_PAIR, (short) 33) && hasKeyAction(PeerKeyRecord.TRIPLE_CLICK, (short) 34)
                && hasKeyAction(PeerKeyRecord.TRIPLE_CLICK_TAIL, (short) 24))
        {
            // Reached only when all three tokens are present. Because these checks run after the
            // per-key loop, they replace whatever code the loop stored for C.
            keyMap.put(PeerKeyRecord.TRIPLE_CLICK, 161);
        }
        if (hasKeyAction(PeerKeyRecord.VOICE_CLICK_PAIR, (short) 33) && hasKeyAction(PeerKeyRecord.VOICE_CLICK, (short) 34))
        {
            keyMap.put(PeerKeyRecord.VOICE_CLICK, 161);
        }

        // The pairs below repeat this pattern with other action values: the first test of each
        // pair writes C, the second writes E. A later satisfied pair overwrites an earlier one, so
        // C ends as 170 if both the 161 and the 170 conditions hold.
        if (hasKeyAction(PeerKeyRecord.PAIR_HEAD, (short) 259) && hasKeyAction(PeerKeyRecord.TRIPLE_CLICK_TAIL, (short) 0))
        {
            keyMap.put(PeerKeyRecord.TRIPLE_CLICK, 164);
        }
        // Unlike its neighbours, the E case for 164 needs only one token, action 259 on E itself.
        if (hasKeyAction(PeerKeyRecord.VOICE_CLICK, (short) 259))
        {
            keyMap.put(PeerKeyRecord.VOICE_CLICK, 164);
        }

        if (hasKeyAction(PeerKeyRecord.TRIPLE_CLICK_PAIR, (short) 261) && hasKeyAction(PeerKeyRecord.TRIPLE_CLICK, (short) 262)
                && hasKeyAction(PeerKeyRecord.TRIPLE_CLICK_TAIL, (short) 24))
        {
            keyMap.put(PeerKeyRecord.TRIPLE_CLICK, 165);
        }
        if (hasKeyAction(PeerKeyRecord.VOICE_CLICK_PAIR, (short) 261) && hasKeyAction(PeerKeyRecord.VOICE_CLICK, (short) 262))
        {
            keyMap.put(PeerKeyRecord.VOICE_CLICK, 165);
        }

        if (hasKeyAction(PeerKeyRecord.PAIR_HEAD, (short) 282) && hasKeyAction(PeerKeyRecord.PAIR_TAIL, (short) 283)
                && hasKeyAction(PeerKeyRecord.TRIPLE_CLICK_TAIL, (short) 0))
        {
            keyMap.put(PeerKeyRecord.TRIPLE_CLICK, 166);
        }
        if (hasKeyAction(PeerKeyRecord.VOICE_CLICK, (short) 282) && hasKeyAction(PeerKeyRecord.VOICE_CLICK_PAIR, (short) 283))
        {
            keyMap.put(PeerKeyRecord.VOICE_CLICK, 166);
        }

        if (hasKeyAction(PeerKeyRecord.TRIPLE_CLICK_PAIR, (short) 288) && hasKeyAction(PeerKeyRecord.TRIPLE_CLICK, (short) 289)
                && hasKeyAction(PeerKeyRecord.TRIPLE_CLICK_TAIL, (short) 24))
        {
            keyMap.put(PeerKeyRecord.TRIPLE_CLICK, 167);
        }
        if (hasKeyAction(PeerKeyRecord.VOICE_CLICK_PAIR, (short) 288) && hasKeyAction(PeerKeyRecord.VOICE_CLICK, (short) 289))
        {
            keyMap.put(PeerKeyRecord.VOICE_CLICK, 167);
        }

        if (hasKeyAction(PeerKeyRecord.PAIR_HEAD, (short) 291) && hasKeyAction(PeerKeyRecord.PAIR_TAIL, (short) 292)
                && hasKeyAction(PeerKeyRecord.TRIPLE_CLICK_TAIL, (short) 0))
        {
            keyMap.put(PeerKeyRecord.TRIPLE_CLICK, 168);
        }
        if (hasKeyAction(PeerKeyRecord.VOICE_CLICK, (short) 291) && hasKeyAction(PeerKeyRecord.VOICE_CLICK_PAIR, (short) 292))
        {
            keyMap.put(PeerKeyRecord.VOICE_CLICK, 168);
        }
        if (hasKeyAction(PeerKeyRecord.TRIPLE_CLICK_PAIR, (short) 271) && hasKeyAction(PeerKeyRecord.TRIPLE_CLICK, (short) 272)
                && hasKeyAction(PeerKeyRecord.TRIPLE_CLICK_TAIL, (short) 24))
        {
            keyMap.put(PeerKeyRecord.TRIPLE_CLICK, 169);
        }
        if (hasKeyAction(PeerKeyRecord.VOICE_CLICK_PAIR, (short) 271) && hasKeyAction(PeerKeyRecord.VOICE_CLICK, (short) 272))
        {
            keyMap.put(PeerKeyRecord.VOICE_CLICK, 169);
        }

        // This C case for 170 tests F and J but not TOKEN_I. The other F/J cases for C also
        // require action 0 on I.
        if (hasKeyAction(PeerKeyRecord.PAIR_HEAD, (short) 277) && hasKeyAction(PeerKeyRecord.PAIR_TAIL, (short) 278))
        {
            keyMap.put(PeerKeyRecord.TRIPLE_CLICK, 170);
        }
        if (hasKeyAction(PeerKeyRecord.VOICE_CLICK, (short) 277) && hasKeyAction(PeerKeyRecord.VOICE_CLICK_PAIR, (short) 278))
        {
            keyMap.put(PeerKeyRecord.VOICE_CLICK, 170);
        }

        // Keys without a recognized action are mapped to 209
        List<Byte> needActions = new ArrayList<>();
        // Finds the keys among A to E that no check above assigned. For example, if only B and D
        // matched, A, C and E are collected here and given 209.
        for (int i = 0; i < keys.length; i++) {
            boolean IsExist = false;
            for (Map.Entry<Byte, Integer> entry : keyMap.entrySet()) {
                // The Byte key is unboxed to compare with the primitive byte, so values are
                // compared, not references.
                if (entry.getKey() == keys[i]) {
                    IsExist = true;
                    break;
                }
            }
            if (!IsExist) {
                needActions.add(keys[i]);
            }
        }
        // Entries are added only after the scan finishes, so keyMap is not changed while its
        // entrySet is being iterated.
        for (int i = 0; i < needActions.size(); i++) {
            keyMap.put(needActions.get(i), 209);
        }
    }

    @Override
    public void sendRequest() {
        // The request payload is the two bytes of address 0xF2D6 followed by the two bytes of
        // length 0x0064 (100), each in the order ByteUtils.shortToBytes produces.
        byte[] addr = ByteUtils.shortToBytes((short) 0xF2D6);
        byte[] len = ByteUtils.shortToBytes((short) 0x0064);
        byte[] data = new byte[]{
                addr[0], addr[1],
                len[0], len[1]
        };
        RacePacket packet = new RacePacket((byte) 0x5A, cmdId, data);
        sendQueue.offer(packet);

        // Stored under stageName so onResponse can mark this packet Success; onResponse depends on
        // this entry existing.
        sentPackets.put(stageName, packet);
    }

    @Override
    public void onResponse(int cmdId, byte[] packet, byte status, int result) {
        logger.d(stageName, stageName + " " + (relay ? "Relay" : "") + " resp packet: " + ByteUtils.bytesToHexString(packet));

        // Only responses with command id 0x0A00 are handled, and any other id leaves the stage
        // unfinished. The relay subclass inherits this check unchanged.
        if (cmdId == 0x0A00) {
            // Fewer than 8 bytes cannot hold the length at bytes 6 and 7 plus the payload start,
            // so the response is dropped and the stage stays unfinished.
            if (packet.length < 8) return;
            short nvLength = ByteUtils.bytesToShort(packet[7], packet[6]);
            logger.d(stageName, stageName + " resp length: " + nvLength);

            // This local list shadows the keyActions field; the field is reached through
            // this.keyActions below.
            List<KeyMapEntry> keyActions = null;
            if (nvLength == 0) {
                logger.d(stageName, "It doesn't exist key action setting.");
                // A zero length means no stored setting, so five default entries with code 209 are
                // reported instead of parsing.
                keyActions = defaultKeyActions();
                // PeerKeyRecord.entries is a shared list that is appended to, not replaced, so
                // entries from earlier responses stay in it.
                PeerKeyRecord.entries.addAll(keyActions);
                listener.notifyListData(relay ? AgentPartnerEnum.PARTNER.getId() : AgentPartnerEnum.AGENT.getId(), true, keyActions);
            }
            else {
                // The payload is everything after the 8-byte header. For example, a 20-byte packet
                // gives 12 bytes, which bytesToString turns into the setting string.
                byte[] nvData = new byte[packet.length - 8];
                System.arraycopy(packet, 8, nvData, 0, packet.length - 8);
                this.keyActions = null;
                keyActions = parseKeySettings(ByteUtils.toHexString(nvData));
                PeerKeyRecord.entries.addAll(keyActions);
                listener.notifyListData(relay ? AgentPartnerEnum.PARTNER.getId() : AgentPartnerEnum.AGENT.getId(), true, keyActions);
            }
            // Both branches end here: the packet stored by sendRequest is marked Success and the
            // stage finishes with result 0.
            sentPackets.get(stageName).setPacketStatus(PacketStatusEnum.Success);

            finished = true;
            resultCode = 0;
        }
    }
}
