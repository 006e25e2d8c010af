/*
 * Writes every data block to flash (0x0402) in packets of the manager's packet size: count 1, partition id, state, address, CRC-32 and data. Each reply names the packet address at bytes 10-13; a packet is done when its reply reports success.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1562.FotaManager;
import com.lorvevel.libfota1562.stage.FotaStage;
import com.lorvevel.libfota1562.stage.ILorvevelFotaStage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

import util.ByteUtils;
import utils.ChecksumUtils;

/**
 * Cuts every block in dataBlocks into pieces no larger than fotaData's maximum packet size and
 * queues each piece as its own 0x0402 command. Each command is filed in cmdPackets under the hex
 * text of its flash address. onResponse reads the address echoed at reply bytes 10 to 13, finds
 * the packet under the same hex key and marks it Success or Error from the status. Many packets
 * can therefore be outstanding at once, and replies can match them in any order.
 */
public class SingleProgramStage extends FotaStage {
    protected int partnerId = AgentPartnerEnum.AGENT.getId();

    public SingleProgramStage(FotaManager manager) {
        super(manager);
        stageName = "12_WriteFlash";
        expectedCmdId = 0x0402;
        respType = 0x5B;
    }

    @Override
    public void sendRequest() {
        // The packet size must be positive; with 0, the inner loop's offset never grows.
        int packetSize = fotaData.getMaxPacketSize();
        for (DataBlock blk : dataBlocks) {
            // A 1000-byte block with a packetSize of 256 gives offsets 0, 256, 512 and 768, and
            // the last chunk is 232 bytes long.
            for (int offset = 0; offset < blk.size; offset += packetSize) {
                byte[] chunk = Arrays.copyOfRange(blk.data, offset, Math.min(blk.size, offset + packetSize));
                // The block header, read as an int, is the block's base address; adding the offset
                // gives each chunk its own address.
                byte[] address = ByteUtils.intToBytes(ByteUtils.bytesToInt(blk.header) + offset);
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                data.write(1);
                // The partition id and state come from twsStages[0] for every packet, whichever
                // block it belongs to.
                data.write(twsStages[0].partitionId);
                data.write(twsStages[0].partitionState);
                data.write(address, 0, 4);
                // Each chunk carries its own checksum, and the first four bytes of
                // ChecksumUtils.calculate's result are written.
                data.write(ChecksumUtils.calculate(chunk), 0, 4);
                data.write(chunk, 0, chunk.length);
                RacePacket cmd = new RacePacket((byte) 0x5A, 0x0402, data.toByteArray());
                // onCmdError is what queues the packet here, keyed by the hex of its address so
                // that onResponse can find it.
                onCmdError(cmd, ByteUtils.bytesToHex(address));
            }
        }
    }

    @Override
    public PacketStatusEnum onResponse(int partner, byte[] data, byte status, int cmdId) {
        // A reply this short cannot hold address bytes 10 to 13, so no packet is touched and Sent
        // is returned.
        if (data == null || data.length < 14) {
            return PacketStatusEnum.Sent;
        }
        // The reply must echo the address in the byte order it was sent, or the hex key finds
        // nothing and Sent is returned.
        RacePacket packet = cmdPackets.get(ByteUtils.bytesToHex(Arrays.copyOfRange(data, 10, 14)));
        if (packet == null) {
            return PacketStatusEnum.Sent;
        }
        // Besides 0, the statuses -48 and -47 also count as success.
        if (status == 0 || status == -48 || status == -47) {
            packet.setStatus(PacketStatusEnum.Success);
        } else {
            packet.setStatus(PacketStatusEnum.Error);
        }
        return packet.getStatus();
    }

    @Override
    protected void onCmdError(RacePacket cmd, String cmdKey) {
        cmd.setQueryKey(cmdKey);
        cmdQueue.offer(cmd);
        cmdPackets.put(cmdKey, cmd);
    }
}
