/*
 * Requests the connection history with command 0x2C86 and the bytes 02 01 00, and accepts only
 * responses that echo those bytes. The reply is split into fixed 37-byte records, which are queued
 * to the device together with their count.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1562.MmiDevice;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import util.ByteUtils;

public class GetLinkHistoryStage extends BaseStage {

    final short linkHistoryVersion = 0x1;
    final byte linkHistoryCount = (byte) 2;

    public GetLinkHistoryStage(MmiDevice mmiDevice) {
        super(mmiDevice);
        stageName = "MmiStageGetLinkHistory";
        expectedId = 0x2C86;
        packetType = 0x5B;
    }

    @Override
    public void buildPacket() {
        // isExpectedResp looks for these same three bytes at payload offsets 7 to 9.
        byte[] payloads = new byte[] {(byte) 0x02, (byte) 0x01, (byte) 0x00};
        RacePacket packet = new RacePacket((byte) 0x5A, expectedId, payloads);
        sendQueue.offer(packet);
        packetMap.put(stageName, packet);
    }

    @Override
    public void handleResponse(int packetType, byte[] payload, byte status, int vendor) {
        logger.d(stageName, "resp packet: " + ByteUtils.toHexString(payload));

        RacePacket packet = packetMap.get(stageName);
        if (status == 0 && payload.length > 10) {
            // The record count sits at byte 10 and the records start at byte 11.
            byte linkHistory = payload[10];
            int offset = 11;

            // A count of 2 needs at least 11 + 2 * 37 = 85 bytes; a shorter payload marks the
            // packet NotSend. A count of zero or less skips both this check and the loop, so an
            // empty list is queued as a success.
            if (linkHistory > 0 && payload.length < offset + linkHistory * 37) {
                packet.setStatus(PacketStatusEnum.NotSend);
                return;
            }

            // each history record is 37 bytes long
            List<byte[]> histories = new LinkedList<>();
            for (int i = 0; i < linkHistory; i++) {
                int end = offset + 37;
                histories.add(Arrays.copyOfRange(payload, offset, end));
                offset = end;
            }

            packet.setStatus(PacketStatusEnum.Success);
            done = true;
            listener.notifyLinkHistory(linkHistory, histories);
        } else {
            packet.setStatus(PacketStatusEnum.NotSend);
        }
    }

    @Override
    public boolean isExpectedResp(int commandId, int packetType, byte[] payload) {
        if (packetType != this.packetType) return false;
        if (commandId != expectedId) return false;
        // Only ten bytes are required here, so a ten-byte echo is accepted yet fails the
        // longer-than-ten test in onResponse and is marked NotSend.
        if (payload.length < 10) return false;
        if (payload[7] != 0x02) return false;
        if (payload[8] != 0x01) return false;
        if (payload[9] != 0x00) return false;

        return true;
    }
}
