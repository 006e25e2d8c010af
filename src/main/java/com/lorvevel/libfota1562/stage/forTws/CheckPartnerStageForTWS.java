/*
 * Asks the agent for its partner (0x0D00). The reply lists (type, id) pairs from byte 6, as the MMI stages read it; the first of type 5 becomes the partner the relay packets go to. No partner ends the run with a connection error.
 */
package com.lorvevel.libfota1562.stage.forTws;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.FotaManager;
import com.lorvevel.libfota1562.constant.FotaErrorEnum;
import com.lorvevel.libfota1562.stage.FotaStage;
import com.lorvevel.libfota1562.stage.forSingle.*;

import partner.PartnerEntry;
import partner.PartnerListPacket;

public class CheckPartnerStageForTWS extends FotaStage {

    public CheckPartnerStageForTWS(FotaManager manager) {
        super(manager);
        stageName = "20_CheckPartner";
        expectedCmdId = 0x0D00;
        respType = 0x5B;
    }

    @Override
    public void sendRequest() {
        onCmdSent(new PartnerListPacket());
    }

    @Override
    public PacketStatusEnum handleResponse(int readReq, byte[] bytes, byte status, int gap) {
        PartnerEntry partner = null;
        for (int i = 6; i < bytes.length - 1 && partner == null; i += 2) {
            if (bytes[i] == 5) {
                partner = new PartnerEntry();
                partner.type = bytes[i];
                partner.value = bytes[i + 1];
            }
        }
        if (partner == null) {
            errorOccurred = true;
            errorEnum = FotaErrorEnum.CONNECTION_ERROR;
            return updateCmdStatus((byte) FotaErrorEnum.CONNECTION_ERROR.ordinal());
        }
        fotaData.setPartnerFsVersion2(partner);
        return updateCmdStatus((byte) 0);
    }

    @Override
    protected void onCmdSent(RacePacket packet) {
        cmdQueue.offer(packet);
        cmdPackets.put(stageName, packet);
    }
}
