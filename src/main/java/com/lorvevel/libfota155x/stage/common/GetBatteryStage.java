/*
 * Reads one earbud's battery (0x0CD6, payload = role; an indication: role [7], level [8]) and stops the
 * run with BATTERY_LOW when it is under the manager's threshold.
 */
package com.lorvevel.libfota155x.stage.common;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota155x.RaceFotaManager;
import com.lorvevel.libfota155x.constant.FotaErrorEnum;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;

public class GetBatteryStage extends FotaStage {
    private final byte role;

    public GetBatteryStage(RaceFotaManager manager, byte role) {
        super(manager);
        this.role = role;
        commandId = 0x0CD6;
        // Battery replies come back as type 0x5D, so isExpectedResp accepts them only under this
        // group and not under the default 0x5B.
        commandGroup = 0x5D;
        stage = FotaStageEnum.GetBattery;
    }

    @Override
    public void buildCommand() {
        RacePacket packet = new RacePacket((byte) 0x5A, commandId, new byte[]{role});
        queue.offer(packet);
        packets.put(name, packet);
    }

    @Override
    public void handleResponse(int commandId, byte[] raw, byte status, int rawLen) {
        // The base marks the one filed packet Success on status 0, or NotSend otherwise, so a
        // timer retry sends it again.
        super.handleResponse(commandId, raw, status, rawLen);
        if (status != 0 || raw.length < 9) return;
        int level = raw[8] & 0xFF;
        // The role comes from the reply rather than the field, and any byte other than the agent's
        // is stored as the partner's level.
        if (raw[7] == AgentPartnerEnum.AGENT.getId()) mgr.setAgentBattery(level); else mgr.setPartnerBattery(level);
        // Only a level strictly below the threshold fails: with a threshold of 30, level 30 passes
        // and level 29 sets failed, which isErrorOccurred reports with BATTERY_LOW.
        if (level < mgr.getBatteryThreshold()) {
            failed = true;
            errorCode = FotaErrorEnum.BATTERY_LOW;
        }
    }
}
