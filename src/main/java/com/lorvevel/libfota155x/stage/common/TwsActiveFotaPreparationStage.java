/*
 * Sends a one-byte role to the device with command 7193 to prepare TWS active FOTA. On a
 * successful reply it logs the agent-or-client byte.
 */
package com.lorvevel.libfota155x.stage.common;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota155x.RaceFotaManager;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;

public class TwsActiveFotaPreparationStage extends FotaStage {

    private byte role;

    /**
     * No commandId is set here, so the field keeps its base-class value until buildCommand copies
     * it from the packet it builds.
     */
    public TwsActiveFotaPreparationStage(RaceFotaManager manager, byte role) {
        super(manager);
        var agentId = AgentPartnerEnum.AGENT.getId();
        name = "00_TwsActiveFotaPreparation";
        this.role = role;
        commandGroup = 93;
        stage = FotaStageEnum.TwsActiveFotaPreparation;
    }

    @Override
    public void handleResponse(int commandId, byte[] raw, byte status, int rawLen) {
        logger.d(name,"resp status: " + status);

        var packet = packets.get(name);

        if (status == 0) {
            packet.setStatus(PacketStatusEnum.Success);

            // Byte 7 is only logged and is not stored.
            var agentOrClient = raw[7];
            logger.d(name, String.format("agentOrClient: %d", agentOrClient));
        } else {
            packet.setStatus(PacketStatusEnum.NotSend);
        }
    }

    @Override
    public void buildCommand() {
        var packet = new RacePacket((byte) 90, 7193, new byte[]{role});
        commandId = packet.getCommandId();
        queue.offer(packet);
        packets.put(name, packet);
    }
}
