/*
 * Stands in for the FOTA side of an AB1562 headset (an agent, and optionally a partner reached
 * through relay 0x0D01) on the simulated RACE-over-SPP link, answering libfota1562's stages:
 * partition info, packet length, address, key and version reads, FOTA state read and write, NV
 * reclaim and write, DSP suspend/resume, erase status, erase, packet writes (CRC-32 checked),
 * block compares, lock, transaction start, integrity check, commit, reset and stop. Each earbud
 * keeps its FOTA partition as bytes; commit copies the written image into its firmware. A test
 * can make any command id answer with a status of its choice.
 */
package sim.fota;

import headset.MmiHeadsetHandlers;
import headset.SimulatedHeadset;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;

public class Fota1562Peer {
    public static final int PARTITION_ADDRESS = 0x00100000;
    public static final int PARTITION_LENGTH = 0x20000;
    static final int BLOCK = 4096;

    /** One earbud: its FOTA partition, state word, version and the firmware it runs. */
    public static class Bud {
        public final byte[] partition = new byte[PARTITION_LENGTH];
        public int state = 0xFFFF;
        public String version = "1.0.0";
        public byte[] firmware = new byte[0];
        public int commits = 0;
        int writtenEnd = 0;

        Bud() {
            Arrays.fill(partition, (byte) 0xFF);
        }
    }

    public Bud agent = new Bud();
    public Bud partner;
    public boolean stopped = false;
    private final Map<Integer, Integer> failing = new ConcurrentHashMap<>();

    public Fota1562Peer(boolean tws) {
        partner = tws ? new Bud() : null;
    }

    public static final int[] IDS = {0x0A01, 0x0A03, 0x0D00, 0x0D01, 0x0E01, 0x0E02, 0x0402, 0x0404, 0x0430,
            0x0431, 0x0433, 0x1C00, 0x1C01, 0x1C02, 0x1C03, 0x1C04, 0x1C05, 0x1C06, 0x1C07, 0x1C0A, 0x1C11,
            0x1C19, 0x1C1B};

    public Fota1562Peer attach(SimulatedHeadset headset) {
        for (int id : IDS) headset.register(id, frame -> handle(frame).toArray(new byte[0][]));
        return this;
    }

    /** From now on the command with this id answers with this status. */
    public void fail(int commandId, int status) {
        failing.put(commandId, status);
    }

    private static int typeFor(int id) {
        switch (id) {
            case 0x1C00: case 0x1C01: case 0x1C03: case 0x1C04: case 0x1C07: case 0x1C0A:
            case 0x0430: case 0x0431: case 0x0433: case 0x0404:
                return 0x5D;
            default:
                return 0x5B;
        }
    }

    /** Handles one command frame (05 5A len id payload) and returns the frames sent back. */
    public synchronized List<byte[]> handle(byte[] frame) {
        int id = (frame[4] & 0xFF) | (frame[5] & 0xFF) << 8;
        byte[] p = Arrays.copyOfRange(frame, 6, frame.length);
        List<byte[]> out = new ArrayList<>();
        if (id == 0x0D01) {
            // Relay: two partner bytes, then the partner's whole frame. The agent answers the relay
            // command itself, then each partner reply goes back inside a 0x0D01 indication after
            // the same two bytes.
            out.add(Fota1568Peer.frame(0x5B, 0x0D01, 0, new byte[0]));
            Bud saved = agent;
            agent = partner;
            List<byte[]> replies = handle(Arrays.copyOfRange(p, 2, p.length));
            agent = saved;
            for (byte[] reply : replies) out.add(Fota1568Peer.frame(0x5D, 0x0D01, p[0], concat(new byte[]{p[1]}, reply)));
            return out;
        }
        Integer failStatus = failing.get(id);
        if (failStatus != null) {
            out.add(Fota1568Peer.frame(typeFor(id), id, failStatus, new byte[4]));
            return out;
        }
        byte[] data = new byte[0];
        int status = 0;
        switch (id) {
            case 0x1C00: // partition info: one FOTA partition, enabled
                data = concat(new byte[]{1, 0, 0, 0, 1}, le32(PARTITION_ADDRESS), le32(PARTITION_LENGTH));
                break;
            case 0x1C11: // packet length
                data = new byte[]{0x00, 0x01};
                break;
            case 0x1C1B: // own address
                data = new byte[]{0x55, 0x44, 0x33, 0x22, 0x11, 0x00};
                break;
            case 0x1C19: // update key: type, key
                data = new byte[]{1, 0x15, 0x62, 0x00, 0x01};
                break;
            case 0x1C07: { // version: type 1, reserved, length, text
                byte[] text = agent.version.getBytes();
                data = concat(new byte[]{1, 0, (byte) text.length}, text);
                break;
            }
            case 0x1C04: // state: one file index 0xFF and its state word
                data = new byte[]{1, (byte) 0xFF, (byte) agent.state, (byte) (agent.state >> 8)};
                break;
            case 0x1C06:
                agent.state = (p[0] & 0xFF) | (p[1] & 0xFF) << 8;
                break;
            case 0x0D00: // partner list, in the one format the SDK's stages read
                out.add(MmiHeadsetHandlers.partnerList(partner != null));
                return out;
            case 0x0433: { // erase status: a bit per block of the asked length, set when erased
                int address = le32(p, 3), length = le32(p, 7);
                int blocks = (length + BLOCK - 1) / BLOCK;
                byte[] bits = new byte[(blocks + 7) / 8];
                for (int i = 0; i < blocks; i++) {
                    if (erased(address - PARTITION_ADDRESS + i * BLOCK)) bits[i / 8] |= (byte) (0x80 >> (i % 8));
                }
                data = concat(Arrays.copyOfRange(p, 0, 3), le32(address), le32(length),
                        new byte[]{(byte) bits.length, (byte) (bits.length >> 8)}, bits);
                break;
            }
            case 0x0404: { // erase one block
                int offset = le32(p, 3) - PARTITION_ADDRESS;
                Arrays.fill(agent.partition, offset, Math.min(PARTITION_LENGTH, offset + le32(p, 7)), (byte) 0xFF);
                data = Arrays.copyOfRange(p, 0, 7);
                break;
            }
            case 0x0402: { // write one packet, checked against its CRC-32
                int offset = le32(p, 3) - PARTITION_ADDRESS;
                byte[] chunk = Arrays.copyOfRange(p, 11, p.length);
                if (le32(p, 7) != crc(chunk)) {
                    status = 1;
                } else {
                    System.arraycopy(chunk, 0, agent.partition, offset, chunk.length);
                    agent.writtenEnd = Math.max(agent.writtenEnd, offset + chunk.length);
                }
                data = Arrays.copyOfRange(p, 0, 7);
                break;
            }
            case 0x0431: { // compare: 0 when the range holds bytes with this CRC-32
                int offset = le32(p, 3) - PARTITION_ADDRESS, length = le32(p, 7);
                boolean same = crc(Arrays.copyOfRange(agent.partition, offset, offset + length)) == le32(p, 11);
                data = concat(Arrays.copyOfRange(p, 0, 7), new byte[]{(byte) (same ? 0 : 1)});
                break;
            }
            case 0x1C02: // commit: the written image becomes the firmware
                agent.firmware = Arrays.copyOf(agent.partition, agent.writtenEnd);
                agent.commits++;
                break;
            case 0x1C03:
                stopped = true;
                break;
            default: // reclaim, NV write, DSP, lock, transaction, integrity, reset: accepted
                break;
        }
        out.add(Fota1568Peer.frame(typeFor(id), id, status, data));
        return out;
    }

    private boolean erased(int offset) {
        for (int i = offset; i < Math.min(PARTITION_LENGTH, offset + BLOCK); i++) {
            if (agent.partition[i] != (byte) 0xFF) return false;
        }
        return true;
    }

    private static int crc(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return (int) crc.getValue();
    }

    private static int le32(byte[] b, int i) {
        return (b[i] & 0xFF) | (b[i + 1] & 0xFF) << 8 | (b[i + 2] & 0xFF) << 16 | (b[i + 3] & 0xFF) << 24;
    }

    private static byte[] le32(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    private static byte[] concat(byte[]... parts) {
        return Fota1568Peer.concat(parts);
    }
}
