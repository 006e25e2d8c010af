/*
 * Sends a two-byte request made of a fixed mode and an on/off flag, then checks the reply. It
 * reports the result to the listener only if the reply's mode byte matches the mode that was sent.
 */
package com.lorvevel.libanc.stage;

import com.lorvevel.libanc.AncController;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import util.ByteUtils;

public class SetEnvironmentDetectionStage extends AncStage {
    /**
     * Fixed at 3 and written into the first payload byte. A reply counts only if its byte 7 holds
     * this same value.
     */
    private int mode = 3;
    private int enabled;

    public SetEnvironmentDetectionStage(AncController controller, boolean enabled) {
        super(controller);

        tag = "AncStageSetEnvironmentDetectionStatus";
        commandId = 3607;
        expectedResponse = 91;

        // Stored as 1 or 0 so it fits directly into the second payload byte.
        this.enabled = enabled ? 1 : 0;
    }

    @Override
    public void buildPacket() {
        byte[] payload = new byte[2];
        payload[0] = (byte) mode;
        payload[1] = (byte) enabled;

        RacePacket packet = new RacePacket((byte) 90, commandId, payload);
        outgoingQueue.offer(packet);
        pendingPackets.put(tag, packet);
    }

    @Override
    public void onResponse(int cmdId, byte[] params, byte status, int id) {
        logger.d(tag, "resp packet: " + ByteUtils.toHexString(params));
        RacePacket packet = pendingPackets.get(tag);
        // The reply must hold at least 9 bytes because indexes 6, 7 and 8 are read. A short reply,
        // another command id or a different echoed mode marks the packet NotSend and sets
        // resultCode to -1.
        if (cmdId == commandId && params.length >= 9 && params[7] == mode) {
            packet.setStatus(PacketStatusEnum.Success);
            success = true;
            resultCode = 0;
            // With status 0 the listener gets back the flag that was requested; with any other
            // status it gets the flag the reply carries in byte 8.
            if (status == 0) {
                listener.onEnvironmentDetectionResult(params[6], (byte) enabled);
            } else {
                listener.onEnvironmentDetectionResult(params[6], params[8]);
            }
        } else {
            success = false;
            resultCode = -1;
            packet.setStatus(PacketStatusEnum.NotSend);
        }
    }

}
