/*
 * Requests one two-byte item from the device. Any response of at least 13 bytes is cached, and its
 * byte 9 is recorded as the agent retry type. Shorter responses record -1 instead. Whatever
 * arrives, the stage is always marked successful, so this query never stops the flow.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1562.FotaManager;
import com.lorvevel.libfota1562.stage.FotaStage;

public class AudioChannelStage extends FotaStage {
    /**
     * Always set to the agent id. No method in this class reads it.
     */
    private byte partnerId;

    public AudioChannelStage(FotaManager controller) {
        super(controller);
        this.partnerId = AgentPartnerEnum.AGENT.getId();

        stageName = "00_GetAudioChannel";
        this.partnerId = AgentPartnerEnum.AGENT.getId();
        expectedCmdId = 2560;
        respType = 91;
    }

    @Override
    public PacketStatusEnum handleResponse(int i_gaia_length, byte[] bytes, byte status_code, int i_pdu_length) {
        logger.d(stageName, "resp status: " + status_code);

        RacePacket packet = cmdPackets.get(stageName);
        // Thirteen bytes guarantees that index 9 exists. A shorter reply skips the cache and
        // stores -1 as the retry type.
        if (bytes.length >= 13) {
            setStatusCode(bytes[9]);
            // The key string is the same two bytes the request sends, written high byte first. The
            // whole raw response is cached, not just byte 9.
            fotaData.putCache("0xF2B5", bytes, !relayMode);
        } else {
            setStatusCode((byte) -1);
        }

        // the response always counts as success
        packet.setStatus(PacketStatusEnum.Success);
        // Status is forced to 0 on every response, including the short-reply path above.
        status = 0;

        return packet.getResult();
    }

    @Override
    public void sendRequest() {
        RacePacket cmdPacket = createRelayPacket(new byte[] {(byte) 0xB5, (byte) 0xF2});
        onCmdSent(cmdPacket);
    }

    @Override
    protected void onCmdSent(RacePacket packet) {
        cmdQueue.offer(packet);
        cmdPackets.put(stageName, packet);
    }

    /**
     * Every retry-type write goes through this hook, so an override can redirect where the code is
     * stored.
     */
    protected void setStatusCode(byte code) {
        fotaData.setAgentRetryType(code);
    }
}
