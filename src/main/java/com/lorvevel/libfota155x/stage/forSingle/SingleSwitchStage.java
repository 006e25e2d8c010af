/*
 * Switches the device's FOTA storage into write mode before the image stages (0x1C0A, payload 1;
 * TwsFinishStage sends 3 when the pair's transfer is over).
 */
package com.lorvevel.libfota155x.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota155x.RaceFotaManager;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;

public class SingleSwitchStage extends FotaStage {
    protected byte mode = 1;

    public SingleSwitchStage(RaceFotaManager manager) {
        super(manager);
        commandId = 0x1C0A;
        stage = FotaStageEnum.SingleSwitch;
    }

    @Override
    public void buildCommand() {
        RacePacket packet = new RacePacket((byte) 0x5A, commandId, new byte[]{mode});
        queue.offer(packet);
        packets.put(name, packet);
    }
}
