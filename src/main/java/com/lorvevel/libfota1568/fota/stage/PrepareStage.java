/*
 * First stage of every pipeline: reads the FOTA partition (address and length) of the agent and,
 * for a dual run, of the partner, which the partition stages then lay the image out on. The
 * partition query is the one TwsQueryPartitionStage sends; a single run has no partner image, so
 * it takes the agent's partition alone and checks the agent image against it.
 */
package com.lorvevel.libfota1568.fota.stage;

import com.lorvevel.libfota1568.fota.LorvevelFotaErrorEnum;
import com.lorvevel.libfota1568.fota.RaceFotaManager;
import com.lorvevel.libfota1568.fota.stage.forTws.TwsQueryPartitionStage;

import util.ByteUtils;

import java.io.IOException;
import java.util.Arrays;

public class PrepareStage extends TwsQueryPartitionStage {
    private final boolean dual;

    public PrepareStage(RaceFotaManager manager, boolean dual) {
        super(manager);
        this.dual = dual;
    }

    @Override
    public boolean handleResponse(int opCode, byte[] payload, byte status, int raceType) {
        if (dual) return super.handleResponse(opCode, payload, status, raceType);
        if (raceType != 93 || status != 0 || payload.length < 17) return false;
        if (packets.get(name).isReceived()) return false;
        packets.get(name).markReceived();
        manager.setAgentRoleCode(payload[8]);
        manager.setAgentModuleId(ByteUtils.bytesToInt(Arrays.copyOfRange(payload, 9, 13)));
        manager.setAgentFirmwareId(ByteUtils.bytesToInt(Arrays.copyOfRange(payload, 13, 17)));
        try {
            int size = (manager.getAgentStream().available() + PARTITION_SIZE - 1) / PARTITION_SIZE * PARTITION_SIZE;
            if (size > manager.getAgentFirmwareId() - PARTITION_SIZE) {
                errorOccurred = true;
                errorCode = LorvevelFotaErrorEnum.FOTA_BIN_FILE_SIZE_TOO_LARGE;
            }
        } catch (IOException e) {
            logger.e(e);
            errorOccurred = true;
            errorCode = LorvevelFotaErrorEnum.EXCEPTION;
        }
        return true;
    }
}
