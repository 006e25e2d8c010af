/*
 * Reads the SBC settings NV entry by sending its 16-bit ID and hands the reply to the shared
 * A2dpLatencyConfig instance for parsing. sendRequest builds the packet through the inherited
 * createPacket, queues it and stores it under tag. onResponse reads it back from there to record
 * the outcome. Parsed values are kept by the singleton, not by this stage.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.MmiManager;
import com.lorvevel.libmmi.model.A2dpLatencyConfig;

/**
 * GetNvSbcSettingsStage
 *
 * <p>
 * This stage retrieves SBC (Subband Codec) codec configuration from the device's NVKey storage
 * by requesting NV ID {@code 0xF502}.
 * </p>
 *
 */
public class GetNvSbcSettingsStage extends MmiStage {

    /**
     * Cast to short before sending, so only its low 16 bits are put in the payload.
     */
    protected int nvId = 0xF502;  // NV ID of the SBC settings
    protected AgentPartnerEnum partner;

    /**
     * Constructs a new GetNvSbcSettingsStage instance.
     *
     * @param manager The MmiManager instance managing this stage.
     */
    public GetNvSbcSettingsStage(MmiManager manager) {
        super(manager);
        this.tag = "MmiStageGetNV_SBCSettings";
        this.partner = AgentPartnerEnum.AGENT;
    }

    /**
     * Sends a request to retrieve the SBC configuration value from NV storage.
     */
    @Override
    public void sendRequest() {
        byte[] payload = util.ByteUtils.toBytes((short) nvId);
        RacePacket packet = createPacket(payload);
        packetQueue.offer(packet);
        packetMap.put(tag, packet);
    }

    /**
     * Parses the response to extract SBC configuration.
     *
     * @param calviVanId Race command ID
     * @param data      Response payload
     * @param eventId   Status code, not used
     * @param status    Event ID, not used
     */
    @Override
    public void onResponse(int calviVanId, byte[] data, byte eventId, int status) {
        // The length field is built from response bytes 3 and 2, passed to toShort in that order.
        short packetLength = util.ByteUtils.toShort(data[3], data[2]);
        logger.d(tag, "resp length: " + packetLength);

        RacePacket packet = packetMap.get(tag);
        PacketStatusEnum status1;

        // A reply with length 4, for example, takes the else branch: the packet becomes NotSend
        // while success and resultCode keep whatever values they already had.
        if (packetLength >= 6) {
            // Parse and store SBC setting from NV value
            boolean offset = A2dpLatencyConfig.getInstance().parseSbcSettings(data);
            // If parseSbcSettings returns false, the packet is marked Error with resultCode -1.
            // This is distinct from the NotSend used for a short reply.
            if (offset) {
                success = true;
                resultCode = 0;
                status1 = PacketStatusEnum.Success;
            } else {
                success = false;
                resultCode = -1;
                status1 = PacketStatusEnum.Error;
            }
        } else {
            status1 = PacketStatusEnum.NotSend;
        }

        packet.setStatus(status1);
    }

}
