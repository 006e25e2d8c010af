/*
 * Reads both earbuds' FOTA states (0x1C04, payload 3): agent at [7..8], partner at [9..10]; the
 * manager turns the pair into the next action.
 */
package com.lorvevel.libfota155x.stage.forTws;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota155x.RaceFotaManager;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;

import java.util.Arrays;

public class TwsStateStage extends FotaStage {
    public TwsStateStage(RaceFotaManager manager) {
        super(manager);
        commandId = 0x1C04;
        stage = FotaStageEnum.TwsState;
    }

    @Override
    public void buildCommand() {
        // Payload 3 asks for both sides' states, unlike SingleFwCheckStage, which sends an empty
        // payload.
        RacePacket packet = new RacePacket((byte) 0x5A, commandId, new byte[]{3});
        queue.offer(packet);
        packets.put(name, packet);
    }

    @Override
    public void handleResponse(int commandId, byte[] raw, byte status, int rawLen) {
        super.handleResponse(commandId, raw, status, rawLen);
        // copyOfRange excludes its end index, so [7..9) and [9..11) give two bytes each. An
        // 11-byte minimum covers the partner's bytes. A shorter or failed reply skips the manager,
        // and only the base handling runs.
        if (status == 0 && raw.length >= 11) mgr.handleDualQueryState(Arrays.copyOfRange(raw, 7, 9), Arrays.copyOfRange(raw, 9, 11));
    }
}
