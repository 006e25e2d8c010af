/*
 * Reads the battery level for a role, reports it to the manager, and fails the stage when the
 * level is below the manager's threshold. The result also switches the manager's auto-retry on or
 * off.
 */
package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.LorvevelFotaErrorEnum;
import com.lorvevel.libfota1568.fota.RaceFotaManager;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

import com.lorvevel.libfota1562.stage.forTws.GetBatteryPacket;
import util.ByteUtils;

public class TwsGetBatteryStage extends FotaStage {

    private byte role;
    private byte status = 0;
    private static final int DEFAULT_BATTERY = 70;

    public TwsGetBatteryStage(RaceFotaManager manager, byte role) {
        super(manager);
        this.role = role;
        this.raceType = 93;
        this.name = "00_TwsGetBattery";
    }

    @Override
    public boolean handleResponse(int opCode, byte[] payload, byte status, int raceType) {
        // No race type check is made here; any successful reply of at least 9 bytes is taken.
        if (status != 0) {
            return false;
        }
        if (payload == null || payload.length < 9) {
            return false;
        }
        RacePacket rp = packets.get(name);

        if (rp.isReceived()) {
            return false;
        } else {
            rp.markReceived();
        }

        byte agentOrClient = payload[7];
        byte batteryStatus = payload[8];
        // Byte 8 is read unsigned, so 0xC8 gives 200, not a negative level.
        int batteryLevel = batteryStatus & 0xFF;

        // A low level turns auto-retry off and sets BATTERY_LEVEL_LOW but still returns true. An
        // adequate level turns auto-retry on.
        if (batteryLevel < manager.getBatteryThreshold()) {
            manager.setAutoRetry(false);
            errorOccurred = true;
            errorCode = LorvevelFotaErrorEnum.BATTERY_LEVEL_LOW;
        } else {
            manager.setAutoRetry(true);
        }

        logger.d(name, String.format("state = agentOrClient: %d; batteryStatus: %d", agentOrClient, batteryStatus));
        // The manager is told the level whether or not it passed the threshold.
        manager.notifyBatteryStatus(agentOrClient, batteryLevel);
        return true;
    }

    @Override
    public void onStart() {
        logger.d("", "fota_step = " + "Get Battery" + "; role: " + ByteUtils.byteToHex(role));
        byte[] bytes = {role};
        RacePacket packet = new GetBatteryPacket(bytes);
        commandId = packet.getCommandId();
        sendQueue.offer(packet);
        packets.put(name, packet);
    }
}
