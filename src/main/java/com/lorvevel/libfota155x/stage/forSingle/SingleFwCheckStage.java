/*
 * Reads the device's FOTA state (0x1C04); the two state bytes at [7..8] go to the manager, which
 * turns the state into the next action.
 */
package com.lorvevel.libfota155x.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota155x.RaceFotaManager;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;

import java.util.Arrays;

public class SingleFwCheckStage extends FotaStage {
    public SingleFwCheckStage(RaceFotaManager manager) {
        super(manager);
        commandId = 0x1C04;
        stage = FotaStageEnum.SingleFwCheck;
    }

    @Override
    public void buildCommand() {
        RacePacket packet = new RacePacket((byte) 0x5A, commandId, new byte[0]);
        queue.offer(packet);
        packets.put(name, packet);
    }

    @Override
    public void handleResponse(int commandId, byte[] raw, byte status, int rawLen) {
        super.handleResponse(commandId, raw, status, rawLen);
        if (status == 0 && raw.length >= 9) mgr.setHistoryState(Arrays.copyOfRange(raw, 7, 9));
    }
}
