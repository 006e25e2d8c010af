/*
 * Commits the written image (0x1C02): the device takes it as its firmware and reboots. The manager
 * is still in its commit, so the link drop that follows reopens the link.
 */
package com.lorvevel.libfota155x.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota155x.RaceFotaManager;
import com.lorvevel.libfota155x.constant.FotaErrorEnum;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;

public class SingleCompleteStage extends FotaStage {
    public SingleCompleteStage(RaceFotaManager manager) {
        super(manager);
        commandId = 0x1C02;
        stage = FotaStageEnum.SingleComplete;
        errorCode = FotaErrorEnum.COMMIT_FAIL;
    }

    @Override
    public void buildCommand() {
        RacePacket packet = new RacePacket((byte) 0x5A, commandId, new byte[]{1});
        queue.offer(packet);
        packets.put(name, packet);
    }
}
