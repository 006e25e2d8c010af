/*
 * Asks the connected device which channel it is on and stores in the manager whether the agent is
 * the right one. TwsQueryPartitionStage reads that flag to pair size limits with streams.
 */
package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.RaceFotaManager;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

import tws.CheckAgentChannelPacket;

public class CheckAgentChannelStage extends FotaStage {

    public CheckAgentChannelStage(RaceFotaManager manager) {
        super(manager);
        this.name = "00_CheckAgentChannel";
    }

    @Override
    public boolean handleResponse(int opCode, byte[] payload, byte status, int raceType) {
        // Only replies of race type 91 are handled; other types are logged and refused.
        if (raceType != 91) {
            logger.d(name, "state = " + "raceType: " + raceType);
            return false;
        }

        if (status != 0) {
            return false;
        }

        if (payload == null || payload.length < 8) {
            return false;
        }

        RacePacket rp = packets.get(name);
        if (rp.isReceived()) {
            return false;
        } else {
            rp.markReceived();
        }

        // Byte 7 equal to 1 means right; any other value, 0 included, is stored as not right.
        boolean agentIsRight = payload[7] == 0x01;
        logger.d(name, "state = " + "agentIsRight: " + agentIsRight);

        manager.setAgentConnected(agentIsRight);

        return true;
    }

    @Override
    public void onStart() {
        RacePacket packet = new CheckAgentChannelPacket();
        commandId = packet.getCommandId();
        sendQueue.offer(packet);
        packets.put(name, packet);
    }
}
