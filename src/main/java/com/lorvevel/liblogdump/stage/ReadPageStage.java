/*
 * Reads one flash page by sending a 6-byte readRequest as a command 1027 packet, then checks that
 * the response echoes the requested address. It allows up to two retries and asks that the dump
 * stop on failure.
 */
package com.lorvevel.liblogdump.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.DumpManager;

import util.ByteUtils;

public class ReadPageStage extends BaseDumpStage {

    String stageKey = "StageReadPage";
    private int expectedAddress;

    /**
     * Must be filled before start(); all six bytes are the payload, and bytes 2 to 5 hold the
     * address checked in onResponse().
     */
    public byte[] readRequest = new byte[6];

    public ReadPageStage(DumpManager controller) {
        super(controller);
        cmdId = 1027;
        respType = 91;
        retryLimit = 2; //RACE cmd and its resp retry times
        stopWhenFail = true;
    }


    @Override
    public void prepare() {
        RacePacket packet = new RacePacket((byte) 90, cmdId, readRequest);
        byte[] addr = new byte[4];
        System.arraycopy(readRequest, 2, addr, 0, 4);
        // Decoded the same way as the response address, so the two compare consistently.
        expectedAddress = ByteUtils.bytesToInt(addr);
        cmdQueue.offer(packet);
        cmdPackets.put(stageKey, packet);
    }

    @Override
    public void onResponse(int cmdId, byte[] packet, byte status, int respType) {
        logger.d(stageKey, "RACE_FLASH_PAGE_READ resp status: " + status);
        RacePacket rp = cmdPackets.get(stageKey);
        if (status == 0) {
            // Bytes 10..13 of the response hold the read address.
            byte[] addr = new byte[4];
            System.arraycopy(packet, 10, addr, 0, 4);
            int ret_addr = ByteUtils.bytesToInt(addr);
            // A mismatch sets statusCode to 1 so the base handleResp() reports failure, and the
            // packet status is left unset here.
            if (ret_addr != expectedAddress) {
                respSuccess = false;
                statusCode = 1;
                logger.d(stageKey, "RACE_FLASH_PAGE_READ ret addr :" + ret_addr + " is not match : " + expectedAddress);
                return;
            }
            rp.setPacketStatusEnum(PacketStatusEnum.Success);
        } else {
            rp.setPacketStatusEnum(PacketStatusEnum.Error);
        }
    }
}
