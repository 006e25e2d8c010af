/*
 * Reads the FOTA partition of one earbud (0x1C00, payload = role). Reply: role at [7], storage
 * type at [8], partition address at [9..12] and length at [13..16], little-endian. The length is
 * the image limit StartStage checks; the address is where the image stages write.
 */
package com.lorvevel.libfota155x.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota155x.RaceFotaManager;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;

import java.util.Arrays;

import util.ByteUtils;

public class SingleQueryStage extends FotaStage {
    public SingleQueryStage(RaceFotaManager manager) {
        super(manager);
        commandId = 0x1C00;
        stage = FotaStageEnum.SingleQuery;
    }

    @Override
    public void buildCommand() {
        addQuery(AgentPartnerEnum.AGENT.getId());
    }

    protected void addQuery(byte role) {
        RacePacket packet = new RacePacket((byte) 0x5A, commandId, new byte[]{role});
        queue.offer(packet);
        packets.put(name + role, packet);
    }

    @Override
    public void handleResponse(int commandId, byte[] raw, byte status, int rawLen) {
        if (status != 0 || raw.length < 17) return;
        byte role = raw[7];
        int length = ByteUtils.bytesToInt(Arrays.copyOfRange(raw, 13, 17));
        mgr.setStorageType(raw[8]);
        partitionAddress[role] = ByteUtils.bytesToInt(Arrays.copyOfRange(raw, 9, 13));
        if (role == AgentPartnerEnum.AGENT.getId()) {
            mgr.setAgentValue(length);
        } else {
            mgr.setPartnerValue(length);
        }
        packets.get(name + role).setStatus(PacketStatusEnum.Success);
    }
}
