/*
 * Reads the pass-through gain by sending command 0x0901 with the 16-bit module ID 7, then checks
 * the reply before passing the gain to the host. The response must carry the same command ID, a
 * zero result byte and the same module ID. Any mismatch returns without touching the packet or the
 * outcome fields.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.MmiManager;

/**
 * GetPassThruGainStage
 * <p>
 * Stage used to retrieve the current pass-through gain value from the RACE-compatible headphone.
 * This stage sends a RACE command to fetch a specific module's config and parses the returned gain value.
 * <p>
 * Command ID: 0x0901, payload: module ID 0x0007
 *
 */
public class GetPassThruGainStage extends MmiStage {

    /**
     * Serves both as the request payload and as the value the module ID in the reply must equal.
     */
    final short moduleId = 0x0007;

    /**
     * Constructs a new GetPassThruGainStage.
     *
     * @param manager Reference to the MmiManager responsible for managing stages.
     */
    public GetPassThruGainStage(MmiManager manager) {
        super(manager);
        this.tag = "MmiStageGetPassThruGain";
        this.raceCommandId = 0x0901;
        this.expectedCode = 0x5B;
    }

    /**
     * Sends the request to retrieve the pass-through gain value with moduleId.
     */
    @Override
    public void sendRequest() {
        byte[] data = util.ByteUtils.toBytes(moduleId);
        RacePacket packet = new RacePacket((byte) 0x5A, raceCommandId, data);
        packetQueue.offer(packet);
        packetMap.put(tag, packet);
    }

    /**
     * Parses the response and retrieves the pass-through gain value from the response data.
     *
     * @param calviVanId     Race command ID in the response.
     * @param data          The response data from the device.
     * @param status        The status code of the response.
     * @param id            The event ID.
     */
    @Override
    public void onResponse(int calviVanId, byte[] data, byte status, int id) {
        logger.d(tag, "resp packet: " + util.ByteUtils.toHexString(data));
        if (calviVanId != 0x0901) {
            return;
        }

        // The result byte at index 8 sits after the two module ID bytes at 6 and 7, and the gain
        // follows at 9 and 10.
        byte result = data[8];
        if (result != 0) {
            return;
        }

        short raceModuleId = util.ByteUtils.toShort(data[7], data[6]);
        logger.d(tag, "module id = " + raceModuleId);
        if (raceModuleId != moduleId) {
            return;
        }

        short value = util.ByteUtils.toShort(data[10], data[9]);
        RacePacket packetReal = packetMap.get(tag);
        // The status decides only the packet and outcome fields. setPassThruGain below runs in
        // both branches, so a non-zero status still forwards the parsed value.
        if (status == 0) {
            packetReal.setStatus(PacketStatusEnum.Success);
            this.success = true;
            resultCode = 0;
        }
        else {
            packetReal.setStatus(PacketStatusEnum.NotSend);
        }
        listenerManager.notifyShortEvent(value);
    }

}
