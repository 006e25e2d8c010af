/*
 * Turns the shared peer key map into one command payload for a single earbud and handles the
 * device's answer. sendPacket passes PeerKeyRecord.peerKeyMap to buildKeyMapPayload. That method
 * keeps only entries whose key type has the parity assigned to this side and expands each one
 * through buildKeyEntry into one or more encoded PeerKeyRecord strings. buildKeyEntry may raise
 * appendSuffix, which buildKeyMapPayload resets before its loop and reads after it, so both steps
 * must run in that order within one build. The queued packet is stored under tag, where
 * onResponse finds it to set its status.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.MmiManager;
import com.lorvevel.libmmi.model.PeerKeyRecord;

import keymap.KeyMapEntry;
import util.ByteUtils;

import java.util.List;

public class MmiStageSetKeyMap extends MmiStage {
    /**
     * Last key map built by sendPacket, without the two header bytes; it is rebuilt on every send.
     */
    protected byte[] keyMapData;
    /**
     * Raised by buildKeyEntry when a chosen action needs the trailing SUFFIX_HEAD and PAIR_TAIL
     * records; it only has meaning during one buildKeyMapPayload call.
     */
    private boolean appendSuffix = false;

    public MmiStageSetKeyMap(MmiManager mgr) {
        super(mgr);
        tag = "MmiStageSetKeyMap";
        // onResponse compares its parameter against the literal 2561, not this field, so a
        // subclass that changes commandId still answers to 2561.
        raceCommandId = 2561;
        expectedCode = 91;
    }

    /**
     * Maps a key type to its record group, with types paired so that 3 and 4 both give
     * DOUBLE_CLICK. Any type outside 1 to 10 yields -1, which buildKeyEntry then uses unchanged as
     * the group byte.
     */
    private byte keyGroupOf(int actionType) {
        switch (actionType) {
            case 1:
            case 2:
                return PeerKeyRecord.SINGLE_CLICK;
            case 3:
            case 4:
                return PeerKeyRecord.DOUBLE_CLICK;
            case 5:
            case 6:
                return PeerKeyRecord.TRIPLE_CLICK;
            case 7:
            case 8:
                return PeerKeyRecord.LONG_PRESS;
            case 9:
            case 10:
                return PeerKeyRecord.VOICE_CLICK;
            default:
                return -1;
        }
    }

    @Override
    public void sendRequest() {
        // relay and agentChannelOpen are read at this point, so both must be set before the
        // call.
        keyMapData = buildKeyMapPayload(PeerKeyRecord.peerKeyMap);

        // key map data is sent behind an E7 F2 header
        byte[] payload = new byte[keyMapData.length + 2];
        payload[0] = (byte) 0xE7;
        payload[1] = (byte) 0xF2;
        System.arraycopy(keyMapData, 0, payload, 2, keyMapData.length);
        RacePacket packet = new RacePacket((byte) 90, raceCommandId, payload);
        // Queued for sending and registered under tag; onResponse looks the packet up by
        // that same key, so the two must match.
        packetQueue.offer(packet);
        packetMap.put(tag, packet);
    }

    @Override
    public void onResponse(int commandId, byte[] rawPayload, byte status, int seqId) {
        // Every response is logged before filtering, including responses for other command ids.
        logger.d(tag, "MmiStageSetKeyMap " + (relay ? "Relay" : "") + " resp packet: " + ByteUtils.toHex(rawPayload));
        if (commandId != 2561) return;
        RacePacket packet = packetMap.get(this.tag);
        AgentPartnerEnum partner = relay ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT;
        // Partner status is recorded for any status, success or not: under PARTNER in relay mode
        // and AGENT otherwise.
        listenerManager.notifyFlagChanged(partner.getId(), status);
        if (status == 0) {
            packet.setStatus(PacketStatusEnum.Success);
            success = true;
            resultCode = 0;
        } else {
            // On failure, completed and statusCode keep their earlier values and only the packet
            // is marked NotSend.
            packet.setStatus(PacketStatusEnum.NotSend);
        }
    }

    protected byte[] buildKeyMapPayload(List<KeyMapEntry> peerKeyRecords) {
        // Reset first so that a flag raised in an earlier build cannot add the suffix to this one.
        appendSuffix = false;
        String payload = "";

        // agent and partner each take the key types of one parity
        for (int i = 0; i < peerKeyRecords.size(); i++) {
            KeyMapEntry peerKey = peerKeyRecords.get(i);
            if (!relay) {
                if (agentChannelOpen) {
                    if ((peerKey.getGestureId() % 2) == 0) {
                        payload += buildKeyEntry(peerKey.getGestureId(), peerKey.getActionId());
                    }
                } else {
                    if ((peerKey.getGestureId() % 2) == 1) {
                        payload += buildKeyEntry(peerKey.getGestureId(), peerKey.getActionId());
                    }
                }
            } else {
                if (agentChannelOpen) {
                    if ((peerKey.getGestureId() % 2) == 1) {
                        payload += buildKeyEntry(peerKey.getGestureId(), peerKey.getActionId());
                    }
                } else {
                    if ((peerKey.getGestureId() % 2) == 0) {
                        payload += buildKeyEntry(peerKey.getGestureId(), peerKey.getActionId());
                    }
                }
            }
        }

        // Added once at the end, however many entries asked for it.
        if (appendSuffix) {
            payload += new PeerKeyRecord(PeerKeyRecord.SUFFIX_HEAD, (short) 256).encode();
            payload += new PeerKeyRecord(PeerKeyRecord.PAIR_TAIL, (short) 257).encode();
        }

        // If no entry matched the parity, or every value fell to a case that adds nothing, a
        // single EMPTY record is sent so the payload is never zero length.
        if (payload.isEmpty()) {
            payload += new PeerKeyRecord(PeerKeyRecord.EMPTY, (short) 0, 0).encode();
        }

        // Records are joined as strings and converted to bytes once, here.
        return ByteUtils.hexToBytes(payload);
    }

    /**
     * Expands one key entry into zero or more encoded records: type picks the group through
     * keyGroupOf, and value picks the action codes. Values without a case, such as 4 or 9, return
     * an empty string.
     */
    protected String buildKeyEntry(int type, int value) {
        String payload = "";
        byte bitCode = keyGroupOf(type);

        switch (value) {
            case 0:
                payload += new PeerKeyRecord(bitCode, (short) 0).encode();
                break;
            case 1:
                payload += new PeerKeyRecord(bitCode, (short) 10).encode();
                break;
            case 2:
                payload += new PeerKeyRecord(bitCode, (short) 11).encode();
                break;
            case 3:
                payload += new PeerKeyRecord(bitCode, (short) 145).encode();
                break;
            case 5:
                payload += new PeerKeyRecord(bitCode, (short) 144).encode();
                break;
            case 6:
                payload += new PeerKeyRecord(bitCode, (short) 90).encode();
                break;
            case 7:
                payload += new PeerKeyRecord(bitCode, (short) 91).encode();
                break;
            case 8:
                // Value 8 is the only simple action that writes two records in the same group, 83
                // then 85.
                payload += new PeerKeyRecord(bitCode, (short) 83).encode();
                payload += new PeerKeyRecord(bitCode, (short) 85).encode();
                break;
            case 10:
                payload += new PeerKeyRecord(bitCode, (short) 146).encode();
                break;
            case 160:
                payload += new PeerKeyRecord(bitCode, (short) 32).encode();
                break;
            // Values 161 and 165 to 170 only produce records for the TRIPLE_CLICK and VOICE_CLICK
            // groups, and other groups get nothing. For triple click they write pair, base and
            // tail records; for voice click they write pair and base records.
            case 161:
                if (bitCode == PeerKeyRecord.TRIPLE_CLICK) {
                    payload += new PeerKeyRecord(PeerKeyRecord.TRIPLE_CLICK_PAIR, (short) 33).encode();
                    payload += new PeerKeyRecord(PeerKeyRecord.TRIPLE_CLICK, (short) 34).encode();
                    payload += new PeerKeyRecord(PeerKeyRecord.TRIPLE_CLICK_TAIL, (short) 24).encode();
                } else if (bitCode == PeerKeyRecord.VOICE_CLICK) {
                    payload += new PeerKeyRecord(PeerKeyRecord.VOICE_CLICK_PAIR, (short) 33).encode();
                    payload += new PeerKeyRecord(PeerKeyRecord.VOICE_CLICK, (short) 34).encode();
                }
                break;
            // Values 162, 163 and 164 write one record and raise appendSuffix, so the whole
            // payload later ends with SUFFIX_HEAD 256 and PAIR_TAIL 257.
            case 162:
                payload += new PeerKeyRecord(bitCode, (short) 260).encode();
                appendSuffix = true;
                break;
            case 163:
                payload += new PeerKeyRecord(bitCode, (short) 258).encode();
                appendSuffix = true;
                break;
            case 164:
                // For triple click, 164 writes PAIR_HEAD instead of the group byte, followed by a
                // TRIPLE_CLICK_TAIL with code 0.
                if (bitCode == PeerKeyRecord.TRIPLE_CLICK) {
                    payload += new PeerKeyRecord(PeerKeyRecord.PAIR_HEAD, (short) 259).encode();
                    payload += new PeerKeyRecord(PeerKeyRecord.TRIPLE_CLICK_TAIL, (short) 0).encode();
                    appendSuffix = true;
                } else {
                    payload += new PeerKeyRecord(bitCode, (short) 259).encode();
                    appendSuffix = true;
                }
                break;
            case 165:
                if (bitCode == PeerKeyRecord.TRIPLE_CLICK) {
                    payload += new PeerKeyRecord(PeerKeyRecord.TRIPLE_CLICK_PAIR, (short) 261).encode();
                    payload += new PeerKeyRecord(PeerKeyRecord.TRIPLE_CLICK, (short) 262).encode();
                    payload += new PeerKeyRecord(PeerKeyRecord.TRIPLE_CLICK_TAIL, (short) 24).encode();
                } else if (bitCode == PeerKeyRecord.VOICE_CLICK) {
                    payload += new PeerKeyRecord(PeerKeyRecord.VOICE_CLICK_PAIR, (short) 261).encode();
                    payload += new PeerKeyRecord(PeerKeyRecord.VOICE_CLICK, (short) 262).encode();
                }
                break;
            case 166:
                if (bitCode == PeerKeyRecord.TRIPLE_CLICK) {
                    // In the pair forms, PAIR_HEAD takes the first code and PAIR_TAIL the second;
                    // for example, 166 gives 282 then 283. Voice click here writes the base record
                    // before its pair record, the reverse of 161 and 165.
                    payload += new PeerKeyRecord(PeerKeyRecord.PAIR_HEAD, (short) 282).encode();
                    payload += new PeerKeyRecord(PeerKeyRecord.PAIR_TAIL, (short) 283).encode();
                    payload += new PeerKeyRecord(PeerKeyRecord.TRIPLE_CLICK_TAIL, (short) 0).encode();
                } else if (bitCode == PeerKeyRecord.VOICE_CLICK) {
                    payload += new PeerKeyRecord(PeerKeyRecord.VOICE_CLICK, (short) 282).encode();
                    payload += new PeerKeyRecord(PeerKeyRecord.VOICE_CLICK_PAIR, (short) 283).encode();
                }
                break;
            case 167:
                if (bitCode == PeerKeyRecord.TRIPLE_CLICK) {
                    payload += new PeerKeyRecord(PeerKeyRecord.TRIPLE_CLICK_PAIR, (short) 288).encode();
                    payload += new PeerKeyRecord(PeerKeyRecord.TRIPLE_CLICK, (short) 289).encode();
                    payload += new PeerKeyRecord(PeerKeyRecord.TRIPLE_CLICK_TAIL, (short) 24).encode();
                } else if (bitCode == PeerKeyRecord.VOICE_CLICK) {
                    payload += new PeerKeyRecord(PeerKeyRecord.VOICE_CLICK_PAIR, (short) 288).encode();
                    payload += new PeerKeyRecord(PeerKeyRecord.VOICE_CLICK, (short) 289).encode();
                }
                break;
            case 168:
                if (bitCode == PeerKeyRecord.TRIPLE_CLICK) {
                    payload += new PeerKeyRecord(PeerKeyRecord.PAIR_HEAD, (short) 291).encode();
                    payload += new PeerKeyRecord(PeerKeyRecord.PAIR_TAIL, (short) 292).encode();
                    payload += new PeerKeyRecord(PeerKeyRecord.TRIPLE_CLICK_TAIL, (short) 0).encode();
                } else if (bitCode == PeerKeyRecord.VOICE_CLICK) {
                    payload += new PeerKeyRecord(PeerKeyRecord.VOICE_CLICK, (short) 291).encode();
                    payload += new PeerKeyRecord(PeerKeyRecord.VOICE_CLICK_PAIR, (short) 292).encode();
                }
                break;
            case 169:
                if (bitCode == PeerKeyRecord.TRIPLE_CLICK) {
                    payload += new PeerKeyRecord(PeerKeyRecord.TRIPLE_CLICK_PAIR, (short) 271).encode();
                    payload += new PeerKeyRecord(PeerKeyRecord.TRIPLE_CLICK, (short) 272).encode();
                    payload += new PeerKeyRecord(PeerKeyRecord.TRIPLE_CLICK_TAIL, (short) 24).encode();
                } else if (bitCode == PeerKeyRecord.VOICE_CLICK) {
                    payload += new PeerKeyRecord(PeerKeyRecord.VOICE_CLICK_PAIR, (short) 271).encode();
                    payload += new PeerKeyRecord(PeerKeyRecord.VOICE_CLICK, (short) 272).encode();
                }
                break;
            case 170:
                if (bitCode == PeerKeyRecord.TRIPLE_CLICK) {
                    // Value 170 writes no TRIPLE_CLICK_TAIL, unlike 166 and 168.
                    payload += new PeerKeyRecord(PeerKeyRecord.PAIR_HEAD, (short) 277).encode();
                    payload += new PeerKeyRecord(PeerKeyRecord.PAIR_TAIL, (short) 278).encode();
                } else if (bitCode == PeerKeyRecord.VOICE_CLICK) {
                    payload += new PeerKeyRecord(PeerKeyRecord.VOICE_CLICK, (short) 277).encode();
                    payload += new PeerKeyRecord(PeerKeyRecord.VOICE_CLICK_PAIR, (short) 278).encode();
                }
                break;
            // Values 208, 210 and 211 are single-record actions that apply to any group.
            case 208:
                payload += new PeerKeyRecord(bitCode, (short) 275).encode();
                break;
            case 210:
                payload += new PeerKeyRecord(bitCode, (short) 304).encode();
                break;
            case 211:
                payload += new PeerKeyRecord(bitCode, (short) 305).encode();
                break;
            default:
                break;
        }

        return payload;
    }
}
