/*
 * Requests a firmware version for the given agent or partner selector. It passes the returned
 * version bytes to the manager's agent or partner handler, chosen by the role byte in the reply.
 * retryable is false for this stage.
 */
package com.lorvevel.libfota155x.stage.common;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota155x.RaceFotaManager;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;

public class GetAgentClientVersionStage extends FotaStage {

    private byte partnerType;

    public GetAgentClientVersionStage(RaceFotaManager manager, byte partnerType) {
        super(manager);
        var agentId = AgentPartnerEnum.AGENT.getId();
        name = "00_GetAgentClientVersion";
        retryable = false;
        commandId = 7175;
        this.partnerType = partnerType;
        commandGroup = 93;
        stage = FotaStageEnum.GetAgentClientVersion;
    }

    @Override
    public void handleResponse(int commandId, byte[] raw, byte status, int rawLen) {
        logger.d(name,"resp status: " + status);

        var packet = packets.get(name);

        if (status == 0) {
            packet.setStatus(PacketStatusEnum.Success);

            // A reply shorter than 9 bytes still counts as Success but yields no version.
            if (raw.length < 9) return;

            var agentPartner = raw[7];
            var length = raw[8];
            // length is a signed byte, so a value of 128 or more reads as negative and is rejected
            // along with zero and lengths that run past the end. For example, a 15-byte raw allows
            // at most 6 version bytes.
            if (length <= 0 || length > raw.length - 9) return;

            var version = new byte[length];
            System.arraycopy(raw, 9, version, 0, length);

            // A role byte that matches neither id is ignored, even though the packet was already
            // marked Success.
            if (agentPartner == AgentPartnerEnum.AGENT.getId()) {
                mgr.handleAgentVersion(version);
            } else if (agentPartner == AgentPartnerEnum.PARTNER.getId()) {
                mgr.handlePartnerVersion(version);
            }

        } else {
            packet.setStatus(PacketStatusEnum.NotSend);
        }
    }

    @Override
    public void buildCommand() {
        var data = new byte[]{
                partnerType
        };

        var packet = new RacePacket((byte) 90, commandId, data);
        queue.offer(packet);
        packets.put(name, packet);
    }
}
