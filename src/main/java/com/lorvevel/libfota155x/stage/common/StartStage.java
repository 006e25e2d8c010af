/*
 * Starts the FOTA session. buildCommand sets the shared RacePacket sending flag and queues the
 * start command with its op type and mode. handleResponse checks the image sizes against limits
 * from the manager before accepting the reply. A size over its limit fails the stage with
 * FOTA_BIN_FILE_SIZE_TOO_LARGE and clears the flag, whatever the status. Otherwise a zero status
 * marks the stage done, and any other status fails it and clears the flag.
 */
package com.lorvevel.libfota155x.stage.common;

import com.lorvevel.libbase.RaceCommand.constant.FotaModeId;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota155x.RaceFotaManager;
import com.lorvevel.libfota155x.constant.FotaErrorEnum;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;

import java.io.InputStream;

public class StartStage extends FotaStage {

    private boolean twsEnabled;

    public StartStage(RaceFotaManager manager, boolean twsEnabled) {
        super(manager);
        name = "00_Start";
        commandId = 7176;
        this.twsEnabled = twsEnabled;
        commandGroup = 93;
        stage = FotaStageEnum.Start;
    }



    @Override
    public void handleResponse(int commandId, byte[] raw, byte status, int rawLen) {
        logger.d(name,"resp status: " + status);

        var packet = packets.get(name);

        InputStream agentBin = mgr.getFotaStream();
        InputStream agent = mgr.getAgentStream();
        InputStream partner = mgr.getPartnerStream();

        var agentSize = 0;
        var partnerSize = 0;

        var agentLimit = 0;
        var partnerLimit = 0;

        // Each limit is the manager's agent or partner value minus 4096. When FOTA is not enabled
        // the two are swapped, so the agent limit comes from getPartnerValue. A limit of zero or
        // less turns off its check below.
        if (mgr.isFotaEnabled()) {
            agentLimit = mgr.getAgentValue() - 4096;
            partnerLimit = mgr.getPartnerValue() - 4096;
        }
        else {
            partnerLimit = mgr.getAgentValue() - 4096;
            agentLimit = mgr.getPartnerValue() - 4096;
        }

        try {
            // A single image stream, if present, supplies both sizes. Otherwise the agent and
            // partner streams are used, swapped the same way as the limits. Sizes are read with
            // available().
            if (agentBin != null) {
                agentSize = agentBin.available();
                partnerSize = agentBin.available();
            }
            else if (mgr.isFotaEnabled()) {
                agentSize = agent.available();
                partnerSize = partner.available();
            }
            else {
                partnerSize = agent.available();
                agentSize = partner.available();
            }

            // round sizes up to whole 4096-byte blocks
            if (agentSize % 4096 != 0) {
                // For example, 5000 bytes becomes (1 + 1) * 4096 = 8192, while 8192 and 0 stay
                // unchanged.
                agentSize = (agentSize / 4096 + 1) * 4096;
            }

            if (partnerSize % 4096 != 0) {
                partnerSize = (partnerSize / 4096 + 1) * 4096;
            }

            // check total size
             if (agentLimit > 0 && agentSize > agentLimit) {
                logger.e(name, "Right Bin File Size is too large");

                failed = true;
                errorCode = FotaErrorEnum.FOTA_BIN_FILE_SIZE_TOO_LARGE;
                RacePacket.setSending(false);
                 return;
             }
             else if (partnerLimit > 0 && partnerSize > partnerLimit) {
                 logger.e(name, "Left Bin File Size is too large");

                 failed = true;
                 errorCode = FotaErrorEnum.FOTA_BIN_FILE_SIZE_TOO_LARGE;
                 RacePacket.setSending(false);
                 return;
             }
        }
        catch (Exception e) {
            // An exception from a stream is logged, and the status check below still runs.
            logger.e(e);
        }


        if (status == 0) {
            packet.setStatus(PacketStatusEnum.Success);
            done = true;
        } else {
            failed = true;
            RacePacket.setSending(false);
        }
    }

    @Override
    public void buildCommand() {
        // 3 when TWS is enabled, 1 otherwise
        var opType = twsEnabled ? 3 : 1;
        // Batch mode selects the Background mode id; otherwise the Active mode id is used.
        var modeId = (byte) (mgr.isBatchMode() ? FotaModeId.Background : FotaModeId.Active).getValue();

        var data = new byte[]{
                (byte) opType,
                modeId
        };

        var packet = new RacePacket((byte) 90, 7176, data);

        // The sending flag is set before the packet is queued, and handleResponse clears it on
        // each failing or size-rejecting path.
        RacePacket.setSending(true);

        queue.offer(packet);
        packets.put(name, packet);
    }
}
