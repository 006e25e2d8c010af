/*
 * Relay form of the coefficient update. It builds the same payload as the parent, with the other
 * side's data, inside a wrapped packet. The outer command is 3329 expecting reply type 93; the
 * inner is 3604 expecting 91. onResponse is inherited, so replies are judged by status, byte 7 and
 * byte 8 exactly as in the parent.
 */
package com.lorvevel.libanc.stage;

import com.lorvevel.libanc.AncController;
import com.lorvevel.libanc.model.AncUserTriggerSettings;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import util.ByteUtils;

public class UpdateAncUserTriggerCoefRelayStage extends UpdateAncUserTriggerCoefStage {
    public UpdateAncUserTriggerCoefRelayStage(AncController controller, int ancType, boolean fullUpdate) {
        // The parent constructor sets the direct-stage values, and each one is then replaced here.
        // partnerType becomes PARTNER and isRelay true.
        super(controller, ancType, fullUpdate);

        tag = "AncStageUpdateAncUserTriggerCoefRelay";
        commandId = 3329;
        expectedResponse = 93;
        relayCommandId = 3604;
        relayExpectedResponse = 91;
        mode = 2;
        this.ancType = ancType;
        isRelay = true;
        this.partnerType = AgentPartnerEnum.PARTNER;
        this.fullUpdate = fullUpdate;
    }

    /**
     * Same as the other constructor, but also keeps settings, which a full update needs.
     */
    public UpdateAncUserTriggerCoefRelayStage(AncController controller, int ancType, boolean fullUpdate, AncUserTriggerSettings settings) {
        super(controller, ancType, fullUpdate, settings);

        tag = "AncStageUpdateAncUserTriggerCoefRelay";
        commandId = 3329;
        expectedResponse = 93;
        relayCommandId = 3604;
        relayExpectedResponse = 91;
        mode = 2;
        this.ancType = ancType;
        isRelay = true;
        this.partnerType = AgentPartnerEnum.PARTNER;
        this.fullUpdate = fullUpdate;
        this.settings = settings;
    }

    @Override
    public void buildPacket() {
        if (fullUpdate) {
            payload = new byte[0xCA];
            payload[0] = 0;
            payload[1] = mode;
            payload[2] = 0x11;
            payload[3] = 0x2;
            payload[4] = 0x0;
            payload[5] = 0x0;
            payload[6] = 0x0;
            payload[7] = 0x12;
            payload[8] = (byte) 0xC0;
            payload[9] = 0x0;
            // Side choice is reversed from the parent: leftFirst sends the left offset and data
            // here. With it false, 188 bytes of right-side data follow the right offset.
            if (AncStage.leftFirst) {
                System.arraycopy(ByteUtils.offsetBytes(settings.getLeftAncOffset()), 0, payload, 0xA, 4);
                System.arraycopy(settings.getLeftAncData(), 0, payload, 0xE, 0xBC);
            } else {
                System.arraycopy(ByteUtils.offsetBytes(settings.getRightAncOffset()), 0, payload, 0xA, 4);
                System.arraycopy(settings.getRightAncData(), 0, payload, 0xE, 0xBC);
            }
        } else {
            // The same 10-byte header-only form as the parent, with mode 2 at byte 1.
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
        // The inner id is written as 3604, the same value relayCommandId holds. The wrapped packet
        // is the one queued and tracked under this stage's tag.
        RacePacket packet = toRelayPacket(new RacePacket((byte) 90, 3604, payload));
        outgoingQueue.offer(packet);
        pendingPackets.put(tag, packet);
    }
}
