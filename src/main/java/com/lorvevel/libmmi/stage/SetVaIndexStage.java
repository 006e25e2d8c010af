/*
 * Sends a three-byte write (0xEA, 0xF2, then the chosen index) as command 0x0A01 and reports the
 * device's reply status to the host. sendRequest queues the packet and files it in packetMap under
 * tag, and onResponse later looks it up there by the same key, so sendRequest has to run first.
 * The relay flag is false here and set by the relay subclass; it decides whether the status is
 * reported for the agent or for the partner.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.MmiManager;

/**
 * SetVaIndexStage
 *
 * Sets the VA Index (voice assistant index) and handles the response from the device.
 *
 * <p>
 * Payload: ea, f2, index
 * </p>
 *
 */
public class SetVaIndexStage extends MmiStage {

    // VA index to be set
    protected byte index;

    /**
     * Constructs a SetVaIndexStage instance.
     *
     * @param manager MmiManager instance
     * @param index   VA index to set.
     */
    public SetVaIndexStage(MmiManager manager, byte index) {
        super(manager);
        // Kept protected and read only at send time, so the relay subclass can build its inner
        // packet from the same value.
        this.index = index;
        this.raceCommandId = 0x0A01;
        this.expectedCode = 0x5B;
    }

    /**
     * Sends the set VA index command with the provided index.
     */
    @Override
    public void sendRequest() {
        // Fixed bytes ea, f2, followed by 1-byte VA index value
        byte[] data = { (byte) 0xEA, (byte) 0xF2, index };
        RacePacket packet = new RacePacket((byte) 0x5A, raceCommandId, data);
        packetQueue.offer(packet);
        packetMap.put(tag, packet);
    }

    /**
     * Handles response from the device.
     *
     * @param little Race command ID of the response
     * @param data   Response payload
     * @param status Result code from response
     * @param id     Event ID
     */
    @Override
    public void onResponse(int little, byte[] data, byte status, int id) {
        logger.d(tag, "MmiStageSetVaIndex " + (relay ? "Relay" : "") + " resp status: " + status);
        AgentPartnerEnum agentPartnerEnum = relay ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT;
        // The raw status byte is passed through to the host, and the packet is still marked
        // Success below whatever that value is.
        listenerManager.notifyOptionChanged(agentPartnerEnum.getId(), status);

        RacePacket packetReal = packetMap.get(tag);
        packetReal.setStatus(PacketStatusEnum.Success);

        this.success = true;
        this.resultCode = 0;
    }

}
