/*
 * Asks for the battery level with a one-byte payload of connection id 0, then reads the level from
 * byte 8 of the reply. The level is reported to the listeners together with partnerId. It is then
 * compared with the battery threshold from the dual model. A low level turns on TWS-disabled mode
 * and flags BATTERY_LOW. Any other level enables TWS and passes the device's status through
 * unchanged.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1562.FotaManager;
import com.lorvevel.libfota1562.constant.FotaErrorEnum;
import com.lorvevel.libfota1562.constant.FotaStageEnum;
import com.lorvevel.libfota1562.stage.FotaStage;
import com.lorvevel.libfota1562.stage.forTws.GetBatteryPacket;

public class BatteryStage extends FotaStage {
    /**
     * The id reported with each battery level. This constructor always sets it to the agent id.
     */
    protected byte partnerId;

    public BatteryStage(FotaManager controller) {
        super(controller);
        stageName = "00_GetBattery";
        this.partnerId = AgentPartnerEnum.AGENT.getId();

        expectedCmdId = 3286;
        respType = 93;

        stageEnum = FotaStageEnum.GetBatery;
    }

    @Override
    public PacketStatusEnum handleResponse(int i_gaia_length, byte[] bytes, byte status_code, int i_pdu_length) {
        logger.d(stageName, "resp status: " + status_code);
        if (bytes.length < 9) {
            logger.d(stageName, "battery response too short: " + bytes.length);
            return updateCmdStatus(status_code);
        }
        byte batteryLevel = bytes[8];

        logger.d(stageName, String.format("target battery threshold: %d", fotaData.getDualModel().batteryThreshold));
        logger.d(stageName, String.format("agentOrClient: %d, battery level: %d", (int)partnerId, (int)batteryLevel));

        // The mask reads the byte as unsigned, so a raw byte of -56 becomes 200 rather than a
        // negative level.
        int level = batteryLevel & 0xff;
        listenerMgr.onBatteryLevel(partnerId, level);
        // The comparison is strict, so a level equal to the threshold still counts as enough. For
        // example, with a threshold of 30, a level of 30 passes and 29 fails.
        boolean isLowBattery = level < fotaData.getDualModel().batteryThreshold;
        if (isLowBattery) {
            logger.d(stageName, "battery level is lower than threshold");
            // The device's status code is replaced with the ordinal of BATTERY_LOW, so that value
            // is what updateCmdStatus receives.
            status_code = (byte)FotaErrorEnum.BATTERY_LOW.ordinal();
            fotaData.setTwsEnabled(false);
            errorOccurred = true;
            errorEnum = FotaErrorEnum.BATTERY_LOW;
        } else {
            // TWS is enabled only on this path, so every battery response sets the flag one way or
            // the other.
            fotaData.setTwsEnabled(true);
        }

        return updateCmdStatus(status_code);
    }

    @Override
    public void sendRequest() {
        int connectId = 0;

        byte[] data = new byte[]{ (byte)connectId };
        GetBatteryPacket packet = new GetBatteryPacket(data);
        onCmdSent(packet);
    }

    @Override
    protected void onCmdSent(RacePacket packet) {
        cmdQueue.offer(packet);
        cmdPackets.put(stageName, packet);
    }
}
