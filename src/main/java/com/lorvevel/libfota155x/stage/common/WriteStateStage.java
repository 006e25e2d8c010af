/*
 * Writes a 16-bit state value to the device with command 7174, and handleResponse is inherited
 * from FotaStage.
 */
package com.lorvevel.libfota155x.stage.common;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota155x.RaceFotaManager;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;

public class WriteStateStage extends FotaStage {

    private int state;

    public WriteStateStage(RaceFotaManager manager, int state) {
        super(manager);
        name = "00_WriteState";
        commandId = 7174;
        commandGroup = 91;
        this.state = state;
        stage = FotaStageEnum.WriteState;
    }

    @Override
    public void buildCommand() {
        // The state goes low byte first and any bits above 16 are dropped; for example, 0x10203
        // gives {0x03, 0x02}.
        var data = new byte[2];
        data[0] = (byte) (state & 0xFF);
        data[1] = (byte) ((state >> 8) & 0xFF);

        var packet = new RacePacket((byte) 90, commandId, data);
        queue.offer(packet);
        packets.put(name, packet);
    }
}
