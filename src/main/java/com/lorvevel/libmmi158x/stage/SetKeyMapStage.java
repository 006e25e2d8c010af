/*
 * Encodes the shared key map list into a token payload for one side and sends it as a single
 * RacePacket request, then records the reply. queueRequest calls buildKeyMapPayload, which keeps
 * entries by position parity according to relay and debugEnabled and hands each kept entry to
 * buildKeyEntry. buildKeyEntry uses keyTypeOf to pick the token type and may set hasTrailer, which
 * buildKeyMapPayload reads afterwards to decide whether trailer tokens are appended. The token
 * bytes follow a two-byte header in the packet, which is queued and also stored under stageName so
 * onResponse can mark it.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi158x.MmiManager;
import com.lorvevel.libmmi.model.PeerKeyRecord;

import keymap.KeyMapEntry;
import util.ByteUtils;

import java.util.List;

public class SetKeyMapStage extends MmiStage {
    /**
     * Token bytes from the last queueRequest call, without the two-byte header; set by
     * queueRequest here and in SetKeyMapRelayStage.
     */
    protected byte[] keyMapBytes;
    /**
     * Shared by buildKeyEntry and buildKeyMapPayload: cleared at the start of each
     * buildKeyMapPayload run, set by buildKeyEntry for functions 162, 163 and 164, then read once
     * after all entries to decide whether the two trailer tokens are appended.
     */
    private boolean hasTrailer = false;
    /**
     * Fixes the stage name used as the packetMap key and the command id 0xa01 that the request is
     * sent with.
     */
    public SetKeyMapStage(MmiManager manager) {
        super(manager);

        stageName = "MmiStageSetKeyMap";
        cmdId = 0xa01;
        cmdSubId = 0x5b;
    }

    /**
     * Maps positions to token types in pairs, so 1 and 2 share one type, 3 and 4 the next, up to 9
     * and 10; e.g. position 6 gives KEY_TYPE_5_6. Any other position, including 0 or negatives,
     * gives 0xFF, which matches none of the special branches in buildKeyEntry, so such entries are
     * encoded with that raw type.
     */
    private byte keyTypeOf(int pos) {
        switch (pos) {
            case 1: case 2: return PeerKeyRecord.SINGLE_CLICK;
            case 3: case 4: return PeerKeyRecord.DOUBLE_CLICK;
            case 5: case 6: return PeerKeyRecord.TRIPLE_CLICK;
            case 7: case 8: return PeerKeyRecord.LONG_PRESS;
            case 9: case 10: return PeerKeyRecord.VOICE_CLICK;
            default: return (byte) 0xFF;
        }
    }

    @Override
    public void sendRequest() {
        // Rebuilt from the shared PeerKeyRecord.peerKeyMap on every call, so changes to that list
        // made before queueing are picked up and hasTrailer starts fresh.
        keyMapBytes = buildKeyMapPayload(PeerKeyRecord.peerKeyMap);

        // Payload is the two fixed header bytes followed by the token bytes; e.g. 6 token bytes
        // give an 8-byte payload.
        byte[] payload = new byte[2 + keyMapBytes.length];
        // The mask and casts leave the value unchanged; the stored byte is the low eight bits of
        // the literal.
        payload[0] = (byte) ((byte) 0xD6 & 0xFF);
        payload[1] = (byte) ((byte) 0xF2 & 0xFF);
        System.arraycopy(keyMapBytes, 0, payload, 2, keyMapBytes.length);

        // The same packet object is queued for sending and stored under stageName, so onResponse
        // can later change its status.
        RacePacket packet = new RacePacket((byte) 0x5a, cmdId, payload);
        sendQueue.offer(packet);
        sentPackets.put(stageName, packet);
    }

    @Override
    public void onResponse(int id, byte[] data, byte status, int seqNo) {
        // Logs every response handed to this stage before the id filter, so unrelated ids also
        // appear in the log.
        logger.d(stageName, "MmiStageSetKeyMap " + (relay ? "Relay":"") + " resp packet: " + ByteUtils.toHexString(data));

        // Compared against the literal 0xa01, not against cmdId.
        if (id != 0xa01)
            return;

        // Relies on queueRequest having stored the packet under stageName beforehand.
        RacePacket packet = sentPackets.get(stageName);

        AgentPartnerEnum roleType = relay ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT;
        // The result is reported for every matching response, success or not, with the PARTNER id
        // when relay is set and the AGENT id otherwise.
        listener.notifyFlagChanged(roleType.getId(), status);

        // Only status 0 finishes the stage; any other status marks the packet NotSend and leaves
        // done and resultCode unchanged.
        if (status == 0) {
            packet.setStatus(PacketStatusEnum.Success);
            finished = true;
            resultCode = 0;
        } else {
            packet.setStatus(PacketStatusEnum.NotSend);
        }
    }

    /**
     * Build the key map payload from the KeyMapEntry list as a KeyMapToken stream
     * @param keyMapList list of KeyMapEntry to encode
     * @return encoded byte[] payload
     */
    protected byte[] buildKeyMapPayload(List<KeyMapEntry> keyMapList) {
        // Reset here because buildKeyEntry only ever sets the flag, so a value from an earlier
        // build would otherwise carry over.
        hasTrailer = false;
        // Tokens are concatenated as encoded strings and converted to bytes only once at the end.
        String strPayload = "";

        for (int i = 0; i < keyMapList.size(); i++) {
            KeyMapEntry km = keyMapList.get(i);
            // Only entries whose position parity belongs to this side are encoded
            if ((!relay && !debugEnabled && km.getGestureId() % 2 == 1) ||
                (!relay && debugEnabled && km.getGestureId() % 2 == 0) ||
                (relay && !debugEnabled && km.getGestureId() % 2 == 0) ||
                (relay && debugEnabled && km.getGestureId() % 2 == 1)) {
                // With relay and debugEnabled both false, positions 1, 3, 5 are kept and 2, 4
                // skipped; setting either flag alone switches to even positions, and setting both
                // switches back to odd. Entries are encoded in list order, and an entry whose
                // function has no case adds nothing.
                strPayload += buildKeyEntry(km.getGestureId(), km.getActionId());
            }
        }

        // If any single entry needs the trailer, the trailer tokens are appended to the main string
        if (hasTrailer) {
            // The trailer pair, values 256 and 257, is added once at the very end no matter how
            // many entries set hasTrailer.
            strPayload += (new PeerKeyRecord(PeerKeyRecord.SUFFIX_HEAD, (short) 256)).encode();
            strPayload += (new PeerKeyRecord(PeerKeyRecord.PAIR_TAIL, (short) 257)).encode();
        }

        // If no key entry was encoded, a single empty token is sent
        if (strPayload.isEmpty()) {
            // Reached when the list is empty, no position matches this side, or every kept entry
            // encoded to nothing; this uses the three-argument KeyMapToken constructor.
            strPayload += (new PeerKeyRecord(PeerKeyRecord.EMPTY, (short) 0x0000, 0)).encode();
        }

        return ByteUtils.hexToBytes(strPayload);

    }

    /**
     * Encode a single KeyEntry into KeyMapToken stream
     * @param pos position of a KeyEntry
     * @param fun function value of a KeyEntry
     * @return KeyMapToken stream combined as a {@code String}
     */
    protected String buildKeyEntry(int pos, int fun) {
        // The key type depends only on the position; the function then decides how many tokens and
        // which values are emitted.
        byte keyType = keyTypeOf(pos);
        String strPayload = "";
        // Most functions map to one token of the position's key type with a fixed value, e.g.
        // function 1 at position 3 gives one KEY_TYPE_3_4 token with value 10. Functions without a
        // case, such as 4 or 9, give an empty string.
        switch (fun) {
            case 0:
                strPayload += (new PeerKeyRecord(keyType, (short) 0)).encode();
                break;
            case 1:
               strPayload += (new PeerKeyRecord(keyType, (short) 10)).encode();
               break;
            case 2:
               strPayload += (new PeerKeyRecord(keyType, (short) 11)).encode();
               break;
            case 3:
               strPayload += (new PeerKeyRecord(keyType, (short) 145)).encode();
               break;
            case 5:
               strPayload += (new PeerKeyRecord(keyType, (short) 144)).encode();
               break;
            case 6:
               strPayload += (new PeerKeyRecord(keyType, (short) 90)).encode();
               break;
            case 7:
               strPayload += (new PeerKeyRecord(keyType, (short) 91)).encode();
               break;
            case 8:
                // Function 8 is the only simple case that emits two tokens, 83 then 85, both with
                // the position's key type.
                strPayload += (new PeerKeyRecord(keyType, (short) 83)).encode();
                strPayload += (new PeerKeyRecord(keyType, (short) 85)).encode();
                break;
            case 10:
               strPayload += (new PeerKeyRecord(keyType, (short) 146)).encode();
               break;
            case 208:
               strPayload += (new PeerKeyRecord(keyType, (short) 275)).encode();
               break;
            case 210:
               strPayload += (new PeerKeyRecord(keyType, (short) 304)).encode();
               break;
            case 211:
               strPayload += (new PeerKeyRecord(keyType, (short) 305)).encode();
               break;
            case 160:
               strPayload += (new PeerKeyRecord(keyType, (short) 32)).encode();
               break;

            // Functions 161, 165, 167 and 169 share one pattern: positions 5 and 6 get three
            // tokens using the PRE, base and POST types, the last with value 24; positions 9 and
            // 10 get two tokens, ALT then base; any other position emits nothing.
            case 161:
                if (keyType == PeerKeyRecord.TRIPLE_CLICK) {
                    strPayload += (new PeerKeyRecord(PeerKeyRecord.TRIPLE_CLICK_PAIR, (short) 33)).encode();
                    strPayload += (new PeerKeyRecord(PeerKeyRecord.TRIPLE_CLICK, (short) 34)).encode();
                    strPayload += (new PeerKeyRecord(PeerKeyRecord.TRIPLE_CLICK_TAIL, (short) 24)).encode();
                } else if (keyType == PeerKeyRecord.VOICE_CLICK) {
                    strPayload += (new PeerKeyRecord(PeerKeyRecord.VOICE_CLICK_PAIR, (short) 33)).encode();
                    strPayload += (new PeerKeyRecord(PeerKeyRecord.VOICE_CLICK, (short) 34)).encode();
                }
                break;
            case 162:
                strPayload += (new PeerKeyRecord(keyType, (short) 260)).encode();
                // Functions 162, 163 and 164 are the only ones that set hasTrailer, and they set
                // it for every position.
                hasTrailer = true;
                break;
            case 163:
                strPayload += (new PeerKeyRecord(keyType, (short) 258)).encode();
                hasTrailer = true;
                break;
            case 164:
                // For positions 5 and 6 the value goes under the ALT type followed by a POST token
                // with value 0; other positions get a single token of their own type.
                if (keyType == PeerKeyRecord.TRIPLE_CLICK) {
                    strPayload += (new PeerKeyRecord(PeerKeyRecord.PAIR_HEAD, (short) 259)).encode();
                    strPayload += (new PeerKeyRecord(PeerKeyRecord.TRIPLE_CLICK_TAIL, (short) 0)).encode();
                    hasTrailer = true;
                } else {
                    strPayload += (new PeerKeyRecord(keyType, (short) 259)).encode();
                    hasTrailer = true;
                }

                break;
            case 165:
                if (keyType == PeerKeyRecord.TRIPLE_CLICK) {
                    strPayload += (new PeerKeyRecord(PeerKeyRecord.TRIPLE_CLICK_PAIR, (short) 261)).encode();
                    strPayload += (new PeerKeyRecord(PeerKeyRecord.TRIPLE_CLICK, (short) 262)).encode();
                    strPayload += (new PeerKeyRecord(PeerKeyRecord.TRIPLE_CLICK_TAIL, (short) 24)).encode();
                } else if (keyType == PeerKeyRecord.VOICE_CLICK) {
                    strPayload += (new PeerKeyRecord(PeerKeyRecord.VOICE_CLICK_PAIR, (short) 261)).encode();
                    strPayload += (new PeerKeyRecord(PeerKeyRecord.VOICE_CLICK, (short) 262)).encode();
                }
                break;

            // Functions 166 and 168 order tokens differently from 165: positions 5 and 6 get an
            // ALT token, a TRAILER_END token and a POST token with 0; positions 9 and 10 get the
            // base type first and ALT second; other positions emit nothing. They leave hasTrailer
            // untouched.
            case 166:
                if (keyType == PeerKeyRecord.TRIPLE_CLICK) {
                    strPayload += (new PeerKeyRecord(PeerKeyRecord.PAIR_HEAD, (short) 282)).encode();
                    strPayload += (new PeerKeyRecord(PeerKeyRecord.PAIR_TAIL, (short) 283)).encode();
                    strPayload += (new PeerKeyRecord(PeerKeyRecord.TRIPLE_CLICK_TAIL, (short) 0)).encode();
                } else if (keyType == PeerKeyRecord.VOICE_CLICK) {
                    strPayload += (new PeerKeyRecord(PeerKeyRecord.VOICE_CLICK, (short) 282)).encode();
                    strPayload += (new PeerKeyRecord(PeerKeyRecord.VOICE_CLICK_PAIR, (short) 283)).encode();
                }
                break;

            case 167:
                if (keyType == PeerKeyRecord.TRIPLE_CLICK) {
                    strPayload += (new PeerKeyRecord(PeerKeyRecord.TRIPLE_CLICK_PAIR, (short) 288)).encode();
                    strPayload += (new PeerKeyRecord(PeerKeyRecord.TRIPLE_CLICK, (short) 289)).encode();
                    strPayload += (new PeerKeyRecord(PeerKeyRecord.TRIPLE_CLICK_TAIL, (short) 24)).encode();
                } else if (keyType == PeerKeyRecord.VOICE_CLICK) {
                    strPayload += (new PeerKeyRecord(PeerKeyRecord.VOICE_CLICK_PAIR, (short) 288)).encode();
                    strPayload += (new PeerKeyRecord(PeerKeyRecord.VOICE_CLICK, (short) 289)).encode();
                }
                break;

            case 168:
                if (keyType == PeerKeyRecord.TRIPLE_CLICK) {
                    strPayload += (new PeerKeyRecord(PeerKeyRecord.PAIR_HEAD, (short) 291)).encode();
                    strPayload += (new PeerKeyRecord(PeerKeyRecord.PAIR_TAIL, (short) 292)).encode();
                    strPayload += (new PeerKeyRecord(PeerKeyRecord.TRIPLE_CLICK_TAIL, (short) 0)).encode();
                } else if (keyType == PeerKeyRecord.VOICE_CLICK) {
                    strPayload += (new PeerKeyRecord(PeerKeyRecord.VOICE_CLICK, (short) 291)).encode();
                    strPayload += (new PeerKeyRecord(PeerKeyRecord.VOICE_CLICK_PAIR, (short) 292)).encode();
                }
                break;

            case 169:
                if (keyType == PeerKeyRecord.TRIPLE_CLICK) {
                    strPayload += (new PeerKeyRecord(PeerKeyRecord.TRIPLE_CLICK_PAIR, (short) 271)).encode();
                    strPayload += (new PeerKeyRecord(PeerKeyRecord.TRIPLE_CLICK, (short) 272)).encode();
                    strPayload += (new PeerKeyRecord(PeerKeyRecord.TRIPLE_CLICK_TAIL, (short) 24)).encode();
                } else if (keyType == PeerKeyRecord.VOICE_CLICK) {
                    strPayload += (new PeerKeyRecord(PeerKeyRecord.VOICE_CLICK_PAIR, (short) 271)).encode();
                    strPayload += (new PeerKeyRecord(PeerKeyRecord.VOICE_CLICK, (short) 272)).encode();
                }
                break;
            // Same shape as 166 and 168, except positions 5 and 6 get no closing POST token.
            case 170:
                if (keyType == PeerKeyRecord.TRIPLE_CLICK) {
                    strPayload += (new PeerKeyRecord(PeerKeyRecord.PAIR_HEAD, (short) 277)).encode();
                    strPayload += (new PeerKeyRecord(PeerKeyRecord.PAIR_TAIL, (short) 278)).encode();
                } else if (keyType == PeerKeyRecord.VOICE_CLICK) {
                    strPayload += (new PeerKeyRecord(PeerKeyRecord.VOICE_CLICK, (short) 277)).encode();
                    strPayload += (new PeerKeyRecord(PeerKeyRecord.VOICE_CLICK_PAIR, (short) 278)).encode();
                }
                break;

            default:
                break;
        }

        return strPayload;
    }

}
