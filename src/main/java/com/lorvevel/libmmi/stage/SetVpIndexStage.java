/*
 * Sets the voice prompt index by sending command 0x0900 with module ID 4 in two bytes, followed by
 * the index byte. The response is accepted only if its command ID matches, byte 6 equals 4 and the
 * result byte at index 8 is zero. Otherwise the handler returns without changing the packet. On
 * acceptance the host is told, and the stored packet is marked according to the status.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.MmiManager;

/**
 * SetVpIndexStage
 *
 * <p>
 * Stage to configure the VP index (Voice Prompt index) on the Lorvevel platform.
 * </p>
 * Command ID: 0x0900, payload: module ID 0x0004, vp_index
 *
 */
public class SetVpIndexStage extends MmiStage {

    /** VP index to be set on the device */
    byte value;

    /**
     * Constructs a new SetVpIndexStage.
     *
     * @param manager       Reference to the MmiManager that manages stage lifecycles.
     * @param vpIndex       VP index to be set on the device.
     */
    public SetVpIndexStage(MmiManager manager, byte vpIndex) {
        super(manager);
        this.value = vpIndex;
        this.raceCommandId = 0x0900;
        this.expectedCode = 0x5B;
    }

    /**
     * Sends the request to configure the VP index.
     */
    @Override
    public void sendRequest() {
        short module = 0x0004;
        byte[] intValue = util.ByteUtils.toBytes(module);
        // Layout example: index 3 gives the two module bytes produced by toBytes, then 3, for
        // three bytes in all.
        byte[] data = new byte[3];
        System.arraycopy(intValue, 0, data, 0, 2);
        data[2] = this.value;

        RacePacket packet = new RacePacket((byte) 0x5A, raceCommandId, data);
        packetQueue.offer(packet);
        packetMap.put(tag, packet);
    }

    /**
     * Parses the response after setting the VP index.
     *
     * @param calviVanId     Race command ID in the response.
     * @param data          The response data from the device.
     * @param status        The status code of the response (0 = success).
     * @param id            The event ID.
     */
    @Override
    public void onResponse(int calviVanId, byte[] data, byte status, int id) {
        logger.d(tag, "MmiStageSetVpIndex resp packet: " + util.ByteUtils.toHexString(data));
        if (calviVanId != raceCommandId) {
            return;
        }

        // Only the single byte at index 6 is read for the module check; byte 7 is not consulted.
        short raceModuleId = data[6];
        if (raceModuleId != 0x0004) {
            return;
        }

        byte result = data[8];
        if (result != 0) {
            return;
        }

        listenerManager.notifyEventCode(result);

        RacePacket packetReal = packetMap.get(tag);
        packetReal.setStatus(status == 0 ? PacketStatusEnum.Success : PacketStatusEnum.NotSend);
    }
}
