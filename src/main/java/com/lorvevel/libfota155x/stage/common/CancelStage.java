/*
 * Sends a cancel request to the device and, on a zero status, marks the packet Success, clears the
 * shared RacePacket sending flag and reports USER_CANCELLED to the app listener. buildCommand
 * queues one packet and stores it under the stage name, and handleResponse looks it up by that
 * name. The stage uses a 3000 ms timeout.
 */
package com.lorvevel.libfota155x.stage.common;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota155x.RaceFotaManager;
import com.lorvevel.libfota155x.constant.FotaErrorEnum;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;

public class CancelStage extends FotaStage {
    private boolean twsEnabled;
    private byte cancelParam;

    public CancelStage(RaceFotaManager manager, boolean twsEnabled, byte cancelParam) {
        super(manager);
        name = "00_Cancel";
        commandId = 7171;
        commandGroup = 91;
        this.twsEnabled = twsEnabled;
        this.cancelParam = cancelParam;
        stage = FotaStageEnum.Cancel;
        timeoutMs = 3000;
    }




    @Override
    public void handleResponse(int commandId, byte[] raw, byte status, int rawLen) {
        logger.d(name,"resp status: " + status);

        var packet = packets.get(name);

        if (status == 0) {
            packet.setStatus(PacketStatusEnum.Success);

            RacePacket.setSending(false);

            // The error is reported with stage None rather than with the Cancel stage.
            this.listener.notifyAppError(FotaStageEnum.None, FotaErrorEnum.USER_CANCELLED);
        } else {
            // A non-zero status marks the packet NotSend instead of failing the stage.
            packet.setStatus(PacketStatusEnum.NotSend);
        }
    }




    @Override
    public void buildCommand() {
        // 3 when TWS is enabled, 1 otherwise
        var opType = twsEnabled ? 3 : 1;

        // The payload is three bytes: a fixed 7, the op type, then the caller's cancel parameter;
        // for example, TWS on with parameter 2 gives {7, 3, 2}.
        var data = new byte[]{
                7,
                (byte) opType,
                cancelParam,
        };

        var packet = new RacePacket((byte) 90, 7171, data);
        queue.offer(packet);
        packets.put(name, packet);
    }
}
