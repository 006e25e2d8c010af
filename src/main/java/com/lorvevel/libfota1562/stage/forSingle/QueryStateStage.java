/*
 * Sends a length-prefixed payload to query state. Status codes 0x00, 0xD0 and 0xD1 count as
 * success. On success the reply is parsed into status entries, and each entry whose result byte is
 * 0xFF passes its state to fotaData as the agent's query state. Any other status code marks the
 * packet as an error without parsing. The result comes from the stored packet, so this stage must
 * have sent before its response arrives.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import androidx.annotation.NonNull;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.FotaManager;
import com.lorvevel.libfota1562.stage.FotaStage;
import com.lorvevel.libfota1562.stage.forTws.StatusEntry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class QueryStateStage extends FotaStage {
    private byte[] payload;

    public QueryStateStage(FotaManager controller, byte[] payload) {
        super(controller);
        stageName = "00_QueryState";
        expectedCmdId = 7172;
        respType = 93;
        this.payload = payload;
    }

    @Override
    public PacketStatusEnum handleResponse(int i_gaia_length, byte[] bytes, byte status_code, int i_pdu_length) {
        logger.d(stageName, "resp status: " + status_code);
        RacePacket packet = cmdPackets.get(stageName);
        // Only these three codes lead to parsing. For example, 0xD1 parses and succeeds, while
        // 0x01 is an error.
        if(status_code == 0x00 || status_code == (byte) 0xD0 || status_code == (byte) 0xD1) {
            applyStatus(StatusEntry.parse(bytes));
            logger.d(stageName, "setPacketStatusEnum Success");
            packet.setStatus(PacketStatusEnum.Success);
        } else {
            logger.d(stageName, "setPacketStatusEnum Error");
            packet.setStatus(PacketStatusEnum.Error);
        }

        return packet.getResult();
    }

    @Override
    public void sendRequest() {
        RacePacket packet;
        try {
            packet = buildQueryPacket();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        onCmdSent(packet);
    }

    @Override
    protected void onCmdSent(RacePacket packet) {
        cmdQueue.offer(packet);
        cmdPackets.put(stageName, packet);
    }

    @NonNull
    protected RacePacket buildQueryPacket() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte arrayLen = (byte) payload.length;
        baos.write(arrayLen);
        baos.write(payload);
        byte[] data = baos.toByteArray();
        // The packet is created with no payload, and setPayload then supplies the length-prefixed
        // bytes.
        RacePacket packet = new RacePacket((byte) 90, 7172, null);
        packet.setPayload(data);
        return packet;
    }

    /**
     * Entries are tested in order. The cast compares only the low 8 bits of result, so any value
     * ending in 0xFF matches.
     */
    protected void applyStatus(StatusEntry[] statusEntries) {
        for (StatusEntry entry: statusEntries) {
            if ((byte)entry.result == (byte)0xFF)
                fotaData.onAgentQueryState(entry.state);
        }
    }
}
