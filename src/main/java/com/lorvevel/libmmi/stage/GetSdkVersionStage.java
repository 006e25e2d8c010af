/*
 * Fetches the SDK version text with command 0x0301 and reports only the part after the last
 * underscore to the host. Both constructors call initDefaults for the command ID, expected code
 * and ackOnly flag, and only the int overload also stores versionIndex. sendRequest delegates to
 * the overridden sendPacket, which queues the packet and keys it by tag so onResponse can find it.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.MmiManager;

import java.util.Arrays;

/**
 * GetSdkVersionStage
 *
 * <p>
 * This stage sends a command to retrieve the SDK version string from the device.
 * The response is expected to contain an ASCII string representing the version;
 * the part after the last underscore is reported.
 * </p>
 *
 * <p>
 * Two constructors are provided:
 * <ul>
 *   <li>One with an integer version index</li>
 *   <li>One with a short parameter, which is not stored</li>
 * </ul>
 * </p>
 *
 */
public class GetSdkVersionStage extends MmiStage {
    private int versionIndex;

    /**
     * Constructs a new GetSdkVersionStage instance with a version index.
     *
     * @param manager        The MmiManager instance managing the stage.
     * @param versionIndex   The version index stored in the stage.
     */
    public GetSdkVersionStage(MmiManager manager, int versionIndex) {
        super(manager);
        initDefaults();
        this.versionIndex = versionIndex;
    }

    /**
     * Constructs a new GetSdkVersionStage instance.
     *
     * @param manager        The MmiManager instance managing the stage.
     * @param versionIndex   Not used.
     */
    public GetSdkVersionStage(MmiManager manager, short versionIndex) {
        // Java picks this overload for a short argument, such as a cast value, while an int
        // literal selects the other constructor.
        super(manager);
        initDefaults();
    }

    /**
     * Sends the request to retrieve the SDK version.
     */
    @Override
    public void sendRequest() {
        RacePacket packet = new RacePacket((byte) 0x5A, raceCommandId);
        sendPacket(packet);
    }

    /**
     * Handles the response received from the device after sending a request for the SDK version.
     *
     * @param raceId The race command ID of the response.
     * @param data   The response data.
     * @param status The status code of the response, used as the version string length.
     * @param id     The event ID.
     */
    @Override
    public void onResponse(int raceId, byte[] data, byte status, int id) {
        logger.d(tag, "MmiStageGetSdkVersion resp status: " + status);
        RacePacket packetReal = packetMap.get(tag);
        PacketStatusEnum status1 = PacketStatusEnum.NotSend;

        // status is the text length. Values above 127 read as negative, and a zero or negative
        // status leaves the packet NotSend.
        if (status > 0) {
            String text = util.ByteUtils.toAsciiString(Arrays.copyOfRange(data, 7, 7 + status));
            // split drops trailing empty strings, so "a_b_c" reports "c", "a_b_" reports "b", and
            // text without an underscore is reported whole.
            String[] tokens = text.split("_");
            listenerManager.notifyMessage(tokens[tokens.length - 1]);
            this.success = true;
            status1 = PacketStatusEnum.Success;
        }
        packetReal.setStatus(status1);
    }

    /**
     * Offers the packet to the queue and maps it for tracking.
     *
     * @param packet The RacePacket to be sent.
     */
    @Override
    protected void sendPacket(RacePacket packet) {
        packetQueue.offer(packet);
        packetMap.put(tag, packet);
    }

    /**
     * Initializes default values for the stage, such as race command ID and expected code.
     */
    void initDefaults() {
        // Shared by both constructors, so each overload sends the same command and waits for the
        // same code.
        this.raceCommandId = 0x0301;
        this.expectedCode = 0x5B;
        ackOnly = true;
    }
}
