/*
 * Reads a version string from device memory. It sends a fixed 10-byte request: a 2-byte offset,
 * then a 4-byte address, then a 4-byte length. From the reply it collects bytes starting at offset
 * 7 and stops at the first 0x00 or 0xFF. Those bytes are stored as the agent file-system version.
 * The stage always reports success, even when the device returned an error, in which case an empty
 * version is stored.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.FotaManager;
import com.lorvevel.libfota1562.constant.FotaStageEnum;
import com.lorvevel.libfota1562.stage.FotaStage;

import java.io.ByteArrayOutputStream;
import java.util.LinkedList;

import util.ByteUtils;

public class RofsVersionStage extends FotaStage {
    /**
     * These three fields are written in declaration order: offset, address, length. Their byte
     * layout comes from ByteUtils.
     */
    private final short rofsOffset = -256;
    private final int rofsAddress = 0x00000000;
    private final int rofsLength = +256;

    public RofsVersionStage(FotaManager controller) {
        super(controller);
        stageName = "00_GetRofsVersion";
        expectedCmdId = 7426;
        respType = 91;
        stageEnum = FotaStageEnum.GetRofsVersion;
    }

    @Override
    public PacketStatusEnum handleResponse(int i_gaia_length, byte[] bytes, byte status_code, int i_pdu_length) {
        logger.d(stageName, "resp status: " + status_code);
        // version bytes run from offset 7 up to a 0x00 or 0xFF terminator
        LinkedList<Object> dspVersionList = new LinkedList<>();
        // A non-zero status skips collection entirely, so the stored version becomes an empty
        // array.
        if (status_code == 0) {
            // For example, reply bytes from offset 7 of 'A', '1', 0x00 yield the two-byte version
            // "A1". With no terminator, collection runs to the end of the reply.
            for (int i = 7; i < bytes.length; i++) {
                if (bytes[i] == 0x0 || bytes[i] == (byte) 0xFF)
                    break;
                dspVersionList.add(bytes[i]);
            }

        }
        status = 0;
        byte[] rofsVersion = toByteArray(dspVersionList.toArray());
        storeRofsVersion(rofsVersion);

        // Passing 0 here means a failed read never fails this stage.
        return updateCmdStatus((byte) 0);
    }

    @Override
    public void sendRequest() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(ByteUtils.shortToBytes(rofsOffset));
            baos.write(ByteUtils.intToBytes(rofsAddress));
            baos.write(ByteUtils.intToBytes(rofsLength));
            baos.close();
            byte[] data = baos.toByteArray();
            RacePacket packet = new RacePacket((byte) 90, 7426);
            packet.setPayload(data);
            onCmdSent(packet);
        } catch (Exception e) {
            logger.e(e);
        }
    }

    @Override
    protected void onCmdSent(RacePacket packet) {
        cmdQueue.offer(packet);
        cmdPackets.put(stageName, packet);
    }

    protected void storeRofsVersion(byte[] data) {
        fotaData.setAgentFsVersion(data);
    }

    /**
     * Unboxes the collected Byte objects. The result array is allocated before the loop, so if an
     * element fails to cast, the error is logged and the entries not yet filled stay 0.
     */
    protected byte[] toByteArray(Object[] array) {
        byte[] bytes = null;
        try {
            bytes = new byte[array.length];  //Allocate bytes array as long as the input array
            for(int i = 0; i < array.length; ++i) {
                bytes[i] = (Byte) array[i];
            }
        } catch (Exception e) {
            logger.e(e);
        }
        return bytes;
    }
}
