/*
 * Keeps a finished transfer alive until commit (a state query, 0x1C04). Each send counts a
 * missed ping and each answer clears the count, which the manager's ping timer reads.
 */
package com.lorvevel.libfota155x.stage.common;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota155x.RaceFotaManager;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;

public class PingStage extends FotaStage {
    private static volatile int noRespCount = 0;
    private final byte role;

    public PingStage(RaceFotaManager manager, byte role) {
        super(manager);
        this.role = role;
        commandId = 0x1C04;
        stage = FotaStageEnum.Ping;
        retryable = false;
    }

    public static int getNoRespCount() {
        return noRespCount;
    }

    public static void resetNoRespCount() {
        noRespCount = 0;
    }

    @Override
    public void buildCommand() {
        noRespCount++;
        RacePacket packet = new RacePacket((byte) 0x5A, commandId, new byte[]{role});
        queue.offer(packet);
        packets.put(name, packet);
    }

    @Override
    public void handleResponse(int commandId, byte[] raw, byte status, int rawLen) {
        super.handleResponse(commandId, raw, status, rawLen);
        noRespCount = 0;
    }
}
