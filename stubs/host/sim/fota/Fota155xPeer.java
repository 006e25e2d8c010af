/*
 * Stands in for the FOTA side of an AB155x-family headset (one earbud, or an agent and partner
 * pair) on the simulated RACE-over-SPP link, in the layouts libfota155x's stages use: partition
 * query, start, storage switch, block compare (CRC-32), erase and write, state writes and queries,
 * firmware info with the model name, integrity check, NV reclaim, cancel and commit. Each earbud
 * keeps its FOTA partition as bytes; a commit copies what was written into its firmware. Battery,
 * version and agent channel are the device-control handlers' (MmiHeadsetHandlers). A test can make
 * any command id answer with a failed status.
 */
package sim.fota;

import static headset.SimulatedHeadset.concat;
import static headset.SimulatedHeadset.frame;
import static headset.SimulatedHeadset.u16;

import headset.SimulatedHeadset;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.CRC32;

public class Fota155xPeer {
    public static final int PARTITION_ADDRESS = 0x00100000;
    public static final int PARTITION_LENGTH = 0x20000;
    static final int BLOCK = 4096;
    static final int[] IDS = {0x1C00, 0x1C01, 0x1C02, 0x1C03, 0x1C04, 0x1C06, 0x1C08, 0x1C09, 0x1C0A, 0x1C11,
            0x0402, 0x0404, 0x0431};

    /** Per role (agent 0, partner 1): the FOTA partition, how far it was written, state, firmware. */
    public final byte[][] partition = {new byte[PARTITION_LENGTH], new byte[PARTITION_LENGTH]};
    public final int[] written = new int[2];
    public final int[] state = {0xFFFF, 0xFFFF};
    public final byte[][] firmware = {new byte[0], new byte[0]};
    public String modelName = "Sim155x";
    private final Set<Integer> failing = new HashSet<>();

    public Fota155xPeer() {
        Arrays.fill(partition[0], (byte) 0xFF);
        Arrays.fill(partition[1], (byte) 0xFF);
    }

    public Fota155xPeer attach(SimulatedHeadset headset) {
        for (int id : IDS) headset.register(id, frame -> SimulatedHeadset.one(handle(frame)));
        return this;
    }

    /** The command answers with status 1 from now on. */
    public void fail(int commandId) {
        failing.add(commandId);
    }

    synchronized byte[] handle(byte[] frame) {
        int id = u16(frame, 4);
        byte[] p = Arrays.copyOfRange(frame, 6, frame.length);
        if (failing.contains(id)) return frame((byte) 0x5B, id, new byte[]{1});
        switch (id) {
            case 0x1C00: // partition: [status][role][storage][address LE][length LE]
                return frame((byte) 0x5B, id, concat(new byte[]{0, p[0], 0}, concat(le(PARTITION_ADDRESS), le(PARTITION_LENGTH))));
            case 0x1C04: // state of the agent, or of both with payload 3
                return frame((byte) 0x5B, id, p.length > 0 && p[0] == 3
                        ? new byte[]{0, (byte) state[0], (byte) (state[0] >> 8), (byte) state[1], (byte) (state[1] >> 8)}
                        : new byte[]{0, (byte) state[0], (byte) (state[0] >> 8)});
            case 0x1C06:
                state[0] = state[1] = u16(p, 0);
                return frame((byte) 0x5B, id, new byte[]{0});
            case 0x1C08: // start (an indication)
                return frame((byte) 0x5D, id, new byte[]{0});
            case 0x1C09: { // firmware info: [status][role][20 bytes version][20 bytes model name]
                byte[] info = new byte[42];
                byte[] name = modelName.getBytes();
                System.arraycopy(name, 0, info, 22, Math.min(20, name.length));
                return frame((byte) 0x5B, id, info);
            }
            case 0x1C02: // commit of the agent
            case 0x1C11: // commit of the pair
                for (int role = 0; role < (id == 0x1C11 ? 2 : 1); role++) {
                    firmware[role] = Arrays.copyOf(partition[role], written[role]);
                    state[role] = 0xFFFF;
                }
                return frame((byte) 0x5B, id, new byte[]{0});
            case 0x0431: case 0x0404: case 0x0402:
                return frame((byte) 0x5B, id, block(id, p));
            case 0x1C01: // integrity check: [status][storage]
                return frame((byte) 0x5B, id, new byte[]{0, 0});
            default: // cancel, storage switch
                return frame((byte) 0x5B, id, new byte[]{0});
        }
    }

    /** Compare, erase or write of one block: [role][address LE][length LE][CRC or data]. */
    private byte[] block(int id, byte[] p) {
        int role = p[0];
        int offset = u32(p, 1) - PARTITION_ADDRESS;
        int length = u32(p, 5);
        int block = offset / BLOCK;
        byte[] reply = {0, (byte) role, (byte) block, (byte) (block >> 8), 0};
        if (id == 0x0404) {
            Arrays.fill(partition[role], offset, offset + length, (byte) 0xFF);
        } else if (id == 0x0402) {
            System.arraycopy(p, 9, partition[role], offset, length);
            written[role] = Math.max(written[role], offset + length);
        } else {
            CRC32 crc = new CRC32();
            crc.update(partition[role], offset, length);
            boolean blank = true;
            for (int i = offset; i < offset + length; i++) blank &= partition[role][i] == (byte) 0xFF;
            reply[4] = (byte) ((int) crc.getValue() == u32(p, 9) ? 0 : blank ? 1 : 2);
        }
        return reply;
    }

    private static byte[] le(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    private static int u32(byte[] b, int i) {
        return u16(b, i) | u16(b, i + 2) << 16;
    }
}
