/*
 * Asks the agent for its partner (0x0D00). The reply lists (type, id) pairs from byte 8 after a count at byte 7; the first one becomes the partner the relay packets go to. No partner ends the run with a connection error.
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
        if (status == 0 && bytes.length > 9 && bytes[7] > 0) {
            PartnerEntry partner = new PartnerEntry();
            partner.type = bytes[8];
            partner.value = bytes[9];
            fotaData.setPartnerFsVersion2(partner);
        } else {
            errorOccurred = true;
            errorEnum = FotaErrorEnum.CONNECTION_ERROR;
            status = (byte) FotaErrorEnum.CONNECTION_ERROR.ordinal();
        }
        return updateCmdStatus(status);
    }

    @Override
    protected void onCmdSent(RacePacket packet) {
        cmdQueue.offer(packet);
        cmdPackets.put(stageName, packet);
    }
}
