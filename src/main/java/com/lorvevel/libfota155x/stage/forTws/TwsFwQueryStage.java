/*
 * Reads which side the agent is (0x0CD4; reply [7] = 1 for right), so the right image goes to
 * each earbud.
 */
package com.lorvevel.libfota155x.stage.forTws;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota155x.RaceFotaManager;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;

public class TwsFwQueryStage extends FotaStage {
    public TwsFwQueryStage(RaceFotaManager manager) {
        super(manager);
        commandId = 0x0CD4;
        stage = FotaStageEnum.TwsFwQuery;
    }

    @Override
    public void buildCommand() {
        // The request carries no payload. The reply's byte [7] holds the side.
        RacePacket packet = new RacePacket((byte) 0x5A, commandId, new byte[0]);
        queue.offer(packet);
        packets.put(name, packet);
    }

    @Override
    public void handleResponse(int commandId, byte[] raw, byte status, int rawLen) {
        // The base handling runs first. Byte [7] is read only on success and when at least 8 bytes
        // arrived. A value of 1 reports true, and 0 or any other value reports false.
        super.handleResponse(commandId, raw, status, rawLen);
        if (status == 0 && raw.length >= 8) listener.notifyRoleReceived(raw[7] == 1);
    }
}
