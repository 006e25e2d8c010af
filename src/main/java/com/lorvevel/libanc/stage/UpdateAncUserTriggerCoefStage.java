/*
 * Sends a coefficient update for one side. The payload is either a full 202-byte block or a
 * 10-byte header only. The reply is accepted when its status is 0 and it echoes mode 2, and its
 * byte 8 is then stored in the shared ConfigUtils.ancMode. The relay subclass reuses these fields
 * and onResponse, and sends the other side's data.
 */
package com.lorvevel.libanc.stage;

import com.lorvevel.libanc.AncController;
import com.lorvevel.libanc.model.AncUserTriggerSettings;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import config.ConfigUtils;
import util.ByteUtils;

public class UpdateAncUserTriggerCoefStage extends AncStage {
    protected byte mode;
    byte[] payload;
    boolean fullUpdate;
    AncUserTriggerSettings settings;
    AgentPartnerEnum partnerType;

    /**
     * settings stays null here, so this constructor fits only fullUpdate false; the full path
     * reads settings.
     */
    public UpdateAncUserTriggerCoefStage(AncController controller, int ancType, boolean fullUpdate) {
        super(controller);

        tag = "AncStageUpdateAncUserTriggerCoef";
        commandId = 3604;
        expectedResponse = 91;
        mode = 2;
        this.ancType = ancType;
        this.partnerType = AgentPartnerEnum.AGENT;
        this.fullUpdate = fullUpdate;
    }

    public UpdateAncUserTriggerCoefStage(AncController controller, int ancType, boolean fullUpdate, AncUserTriggerSettings settings) {
        super(controller);

        tag = "AncStageUpdateAncUserTriggerCoef";
        commandId = 3604;
        expectedResponse = 91;
        mode = 2;
        this.ancType = ancType;
        this.partnerType = AgentPartnerEnum.AGENT;
        this.fullUpdate = fullUpdate;
        this.settings = settings;
    }

    @Override
    public void buildPacket() {
        if (fullUpdate) {
            // 0xCA is 202 bytes: a 10-byte header, 4 offset bytes at 0xA to 0xD, then 0xBC (188)
            // data bytes at 0xE to 0xC9. 10 + 4 + 188 = 202.
            payload = new byte[0xCA];
            payload[0] = 0;
            payload[1] = mode;
            payload[2] = 0x11;
            payload[3] = 0x2;
            payload[4] = 0x0;
            payload[5] = 0x0;
            payload[6] = 0x0;
            payload[7] = 0x12;
            // 0xC0 (192) equals the 4 offset bytes plus the 188 data bytes that follow the header.
            payload[8] = (byte) 0xC0;
            payload[9] = 0x0;
            // With leftFirst set, this direct stage sends the right side; the relay subclass does
            // the opposite, so between them both sides are covered.
            if (AncStage.leftFirst) {
                System.arraycopy(ByteUtils.offsetBytes(settings.getRightAncOffset()), 0, payload, 0xA, 4);
                // getRightAncData and getLeftAncData must supply at least 188 bytes, or arraycopy
                // throws.
                System.arraycopy(settings.getRightAncData(), 0, payload, 0xE, 0xBC);
            } else {
                System.arraycopy(ByteUtils.offsetBytes(settings.getLeftAncOffset()), 0, payload, 0xA, 4);
                System.arraycopy(settings.getLeftAncData(), 0, payload, 0xE, 0xBC);
            }
        } else {
            // Header only: byte 2 differs from the full form and the length bytes stay 0.
            payload = new byte[10];
            payload[0] = 0;
            payload[1] = mode;
            payload[2] = 0x13;
            payload[3] = 0x0;
            payload[4] = 0x0;
            payload[5] = 0x0;
            payload[6] = 0x0;
            payload[7] = 0x12;
            payload[8] = 0x0;
            payload[9] = 0x0;
        }
        RacePacket packet = new RacePacket((byte) 90, commandId, payload);
        outgoingQueue.offer(packet);
        pendingPackets.put(tag, packet);
    }

    @Override
    public void onResponse(int cmdId, byte[] params, byte status, int id) {
        logger.d(tag, "resp status: " + status);
        RacePacket packet = pendingPackets.get(tag);
        // A non-zero status marks NotSend and returns, leaving resultCode untouched.
        if (status != 0) {
            packet.setStatus(PacketStatusEnum.NotSend);
            return;
        }

        // Reading index 8 below needs at least 9 bytes. A mode other than 2 only logs, so the
        // packet keeps its earlier status.
        byte mode = params[7];
        logger.d(tag, "mode = " + mode);
        if (mode != this.mode) {
            logger.d(tag, "expected mode = " + this.mode);
            return;
        }

        // Written to a static field, so every later reader of ConfigUtils.ancMode sees the value
        // from the latest accepted reply.
        ConfigUtils.ancMode = params[8];
        resultCode = 0;
        packet.setStatus(PacketStatusEnum.Success);
    }
}
