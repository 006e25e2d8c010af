/*
 * Sends the complementary half of the key map, the positions SetKeyMapStage skips for the same
 * flags, with a different first header byte and the same command id. queueRequest builds tokens
 * with the overriding buildKeyMapPayload, which reuses the inherited buildKeyEntry, and stores the
 * packet under its own stageName. onResponse only sets the packet status; it neither reports a
 * result nor sets done.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi158x.MmiManager;
import com.lorvevel.libmmi.model.PeerKeyRecord;

import keymap.KeyMapEntry;
import util.ByteUtils;

import java.util.List;

public class SetPeerKeyMapStage extends SetKeyMapStage {
    protected byte[] peerKeyMapBytes;
    public SetPeerKeyMapStage(MmiManager manager) {
        super(manager);

        stageName = "MmiStageSetPeerKeyMap";
        cmdId = 0xa01;
        cmdSubId = 0x5b;
    }

    @Override
    public void sendRequest() {
        peerKeyMapBytes = buildKeyMapPayload(PeerKeyRecord.peerKeyMap);

        byte[] payload = new byte[2 + peerKeyMapBytes.length];
        // The first header byte is 0xEF instead of the 0xD6 used by SetKeyMapStage; the second
        // byte is the same.
        payload[0] = (byte) ((byte) 0xEF & 0xFF);
        payload[1] = (byte) ((byte) 0xF2 & 0xFF);
        System.arraycopy(peerKeyMapBytes, 0, payload, 2, peerKeyMapBytes.length);

        RacePacket packet = new RacePacket((byte) 0x5a, cmdId, payload);
        sendQueue.offer(packet);
        sentPackets.put(stageName, packet);
    }

    @Override
    public void onResponse(int id, byte[] data, byte status, int seqNo) {
        logger.d(stageName, "MmiStageSetPeerKeyMap " + (relay ? "Relay":"") + " resp packet: " + ByteUtils.toHexString(data));

        if (id != cmdId)
            return;

        RacePacket packet = sentPackets.get(stageName);

        // Status here only changes the stored packet; done, resultCode and the result reporter are
        // left untouched.
        packet.setStatus(status == 0 ? PacketStatusEnum.Success : PacketStatusEnum.NotSend);
    }

    @Override
    protected byte[] buildKeyMapPayload(List<KeyMapEntry> keyMapList) {

        String strPayload = "";
        // This version neither resets nor reads hasTrailer, so no trailer tokens are appended even
        // when buildKeyEntry sets the flag.
        for (int i = 0; i < keyMapList.size(); i++) {
            KeyMapEntry km = keyMapList.get(i);

            // Only entries whose position parity belongs to the peer side are encoded
            if ((!relay && !debugEnabled && km.getGestureId() % 2 == 0) ||
                (!relay && debugEnabled && km.getGestureId() % 2 == 1) ||
                (relay && !debugEnabled && km.getGestureId() % 2 == 1) ||
                (relay && debugEnabled && km.getGestureId() % 2 == 0)) {
                // With relay and debugEnabled both false, even positions 2, 4, 6 are kept, exactly
                // those the parent skips for the same flags.
                strPayload += buildKeyEntry(km.getGestureId(), km.getActionId());
            }
        }

        // If no key entry was encoded for the peer device, a single empty token is sent
        if (strPayload.isEmpty())
            strPayload += (new PeerKeyRecord(PeerKeyRecord.EMPTY, (short) 0x0000)).encode();

        return ByteUtils.hexToBytes(strPayload);

    }
}
