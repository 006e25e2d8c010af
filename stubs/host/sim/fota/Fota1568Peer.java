/*
 * Stands in for the FOTA side of an AB1568-family headset (one earbud, or an agent and a partner
 * pair) on the simulated RACE-over-SPP link: the partition query, erase-status query, erase,
 * page writes (direct, or to the partner through relay 0x0D01), range hashes, integrity check,
 * state writes and queries, transmit interval, battery and version, role switch and commit. Each
 * earbud keeps its FOTA partition as bytes; commit copies the written image into its firmware
 * and then reboots the link. A test can make any command id answer with a failed status.
 */
package sim.fota;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;

import headset.SimulatedHeadset;

import org.robolectric.shadow.api.Shadow;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Fota1568Peer {
    public static final int PARTITION_ADDRESS = 0x00200000;
    public static final int PARTITION_LENGTH = 0x40000;
    static final int BLOCK = 4096;

    /** One earbud: its FOTA partition, state, battery, version and the firmware it runs. */
    public static class Bud {
        public final boolean right;
        public final byte[] partition = new byte[PARTITION_LENGTH];
        public int state = 0;
        public int battery = 90;
        public String version;
        public byte[] firmware = new byte[0];
        int writtenEnd = 0;
        boolean badPage = false;

        Bud(boolean right, String version) {
            this.right = right;
            this.version = version;
            Arrays.fill(partition, (byte) 0xFF);
        }
    }

    public Bud agent;
    public Bud partner;
    /** Whether the pair is a dual-chip one whose partner is written through relay packets. */
    public final boolean relay;
    public boolean cancelled = false;
    private final java.util.Map<Integer, Integer> counts = new java.util.concurrent.ConcurrentHashMap<>();
    public int commits = 0;
    private final Set<Integer> failing = new HashSet<>();
    /** Called after the reply to a commit, for the link to drop as the device reboots. */
    public Runnable onReboot;

    public Fota1568Peer(boolean tws, boolean relay) {
        this.relay = relay;
        agent = new Bud(true, "1.0.0");
        partner = tws ? new Bud(false, "1.0.0") : null;
    }

    /**
     * Puts this peer behind a simulated headset: it answers its command ids there, and a commit
     * drops the link shortly after the reply, as the rebooting device does.
     */
    public Fota1568Peer attach(SimulatedHeadset headset) {
        for (int id : IDS) headset.register(id, frame -> handle(frame).toArray(new byte[0][]));
        onReboot = () -> new Thread(() -> {
            // The headset's audio link comes back, which is what the app waits for before it
            // reopens SPP after the reboot.
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
            org.robolectric.Shadows.shadowOf(a2dp).addDevice(adapter.getRemoteDevice(headset.address), BluetoothProfile.STATE_CONNECTED);
            org.robolectric.Shadows.shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
            try {
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
            headset.dropLink();
        }).start();
        return this;
    }

    /** From now on the command with this id answers with status 1. */
    public void fail(int commandId) {
        failing.add(commandId);
    }

    /** The command ids this peer answers. */
    public static final int[] IDS = {0x0CD4, 0x0CD6, 0x0CD7, 0x1C01, 0x1C02, 0x1C03, 0x1C04, 0x1C06, 0x1C07,
            0x1C08, 0x1C0A, 0x1C11, 0x1C12, 0x1C13, 0x1C16, 0x1C19, 0x1C1B, 0x1C1C, 0x0402, 0x0431, 0x0432,
            0x0433, 0x0D01};

    /** Handles one command frame (05 5A len id payload) and returns the frames sent back. */
    public synchronized List<byte[]> handle(byte[] frame) {
        int id = (frame[4] & 0xFF) | (frame[5] & 0xFF) << 8;
        counts.merge(id, 1, Integer::sum);
        byte[] p = Arrays.copyOfRange(frame, 6, frame.length);
        List<byte[]> out = new ArrayList<>();
        if (id == 0x0D01) {
            // Relay: two partner id bytes, then a whole frame for the partner.
            byte[] inner = Arrays.copyOfRange(p, 2, p.length);
            Bud saved = agent;
            agent = partner;
            List<byte[]> replies = handle(inner);
            agent = saved;
            for (byte[] reply : replies) {
                out.add(frame(0x5D, 0x0D01, p[0], concat(new byte[]{p[1]}, reply)));
            }
            return out;
        }
        if (failing.contains(id)) {
            out.add(frame(typeFor(id), id, 1, new byte[]{0}));
            return out;
        }
        switch (id) {
            case 0x0CD4:
                out.add(frame(0x5B, id, 0, new byte[]{(byte) (agent.right ? 1 : 0)}));
                break;
            case 0x0CD6: {
                Bud bud = bud(p[0]);
                out.add(frame(0x5D, id, 0, new byte[]{p[0], (byte) bud.battery}));
                break;
            }
            case 0x1C07: {
                byte[] version = bud(p[0]).version.getBytes();
                out.add(frame(0x5D, id, 0, concat(new byte[]{p[0], (byte) version.length}, version)));
                break;
            }
            case 0x1C19: {
                byte[] a = le(PARTITION_ADDRESS), l = le(PARTITION_LENGTH);
                out.add(frame(0x5D, id, 0, concat(new byte[]{p.length > 0 ? p[0] : 0, 1}, a, l, new byte[]{4}, a, l)));
                break;
            }
            case 0x1C1C:
                out.add(frame(0x5D, id, 0, new byte[]{0, 100, 0}));
                break;
            case 0x1C08:
            case 0x1C0A:
            case 0x1C13:
            case 0x1C1B:
                cancelled = false;
                out.add(frame(0x5D, id, 0, new byte[0]));
                break;
            case 0x0433: {
                Bud bud = bud(p[0]);
                int address = le(p, 2), length = le(p, 6);
                byte[] bitmap = new byte[(length / BLOCK + 7) / 8];
                for (int i = 0; i < length / BLOCK; i++) {
                    if (erased(bud, address + i * BLOCK)) bitmap[i / 8] |= (byte) (0x80 >> (i % 8));
                }
                out.add(frame(0x5D, id, 0, concat(new byte[]{p[1], p[0]}, Arrays.copyOfRange(p, 2, 10),
                        new byte[]{(byte) bitmap.length, (byte) (bitmap.length >> 8)}, bitmap)));
                break;
            }
            case 0x0431: {
                Bud bud = bud(p[0]);
                int offset = le(p, 2) - PARTITION_ADDRESS, length = le(p, 6);
                byte[] hash = sha256(Arrays.copyOfRange(bud.partition, offset, offset + length));
                out.add(frame(0x5D, id, 0, concat(new byte[]{p[1], p[0]}, Arrays.copyOfRange(p, 2, 10), hash)));
                break;
            }
            case 0x0432:
                erase(agent, le(p, 1), le(p, 5));
                if (partner != null) erase(partner, le(p, 10), le(p, 14));
                out.add(frame(0x5D, id, 0, p));
                break;
            case 0x0402: {
                int count = p[1];
                ByteArrayOutputStream addresses = new ByteArrayOutputStream();
                boolean ok = true;
                for (int i = 0; i < count; i++) {
                    int offset = 2 + i * 261;
                    byte[] page = Arrays.copyOfRange(p, offset + 5, offset + 261);
                    int sum = 0;
                    for (byte b : page) sum = (sum + (b & 0xFF)) & 0xFF;
                    if ((byte) sum != p[offset]) {
                        agent.badPage = true;
                        ok = false;
                        continue;
                    }
                    int at = le(p, offset + 1) - PARTITION_ADDRESS;
                    System.arraycopy(page, 0, agent.partition, at, 256);
                    agent.writtenEnd = Math.max(agent.writtenEnd, at + 256);
                    addresses.write(p, offset + 1, 4);
                }
                byte[] list = addresses.toByteArray();
                out.add(frame(0x5B, id, ok ? 0 : 1, concat(new byte[]{p[0], (byte) (list.length / 4)}, list)));
                break;
            }
            case 0x1C01: {
                Bud bud = bud(p[0]);
                boolean intact = bud.writtenEnd > 0 && !bud.badPage;
                // Byte 8: the partner does not hold the agent's image yet.
                boolean partnerPending = p[0] == 0 && partner != null && !Arrays.equals(partner.partition, agent.partition);
                out.add(frame(0x5D, id, intact ? 0 : 1, new byte[]{p[0], (byte) (partnerPending ? 1 : 0)}));
                break;
            }
            case 0x1C06:
                agent.state = le16(p, 0);
                out.add(frame(0x5B, id, 0, new byte[0]));
                break;
            case 0x1C16:
                if (partner != null) partner.state = le16(p, 2);
                out.add(frame(0x5D, id, 0, new byte[0]));
                break;
            case 0x1C04:
                out.add(frame(0x5D, id, 0, new byte[]{(byte) agent.state, (byte) (agent.state >> 8)}));
                break;
            case 0x1C12: {
                int other = partner != null ? partner.state : 0;
                out.add(frame(0x5D, id, 0, new byte[]{(byte) agent.state, (byte) (agent.state >> 8), (byte) other, (byte) (other >> 8)}));
                break;
            }
            case 0x1C02:
            case 0x1C11: {
                boolean dual = id == 0x1C11;
                boolean ready = dual ? agent.state == 0x0311 && partner != null && partner.state == 0x0311 : agent.state == 0x0211;
                out.add(frame(dual ? 0x5A : 0x5D, id, ready ? 0 : 1, new byte[0]));
                if (ready) {
                    commit(agent);
                    if (dual) commit(partner);
                    commits++;
                    if (onReboot != null) onReboot.run();
                }
                break;
            }
            case 0x0CD7: {
                out.add(frame(0x5D, id, 0, new byte[0]));
                Bud old = agent;
                agent = partner;
                partner = old;
                out.add(frame(0x5A, 0x0900, 20, new byte[]{0, 0, (byte) (agent.right ? 1 : 0)}));
                break;
            }
            case 0x1C03:
                cancelled = true;
                agent.state = 0;
                if (partner != null) partner.state = 0;
                out.add(frame(0x5B, id, 0, new byte[0]));
                break;
            default:
                break;
        }
        return out;
    }

    /** How many commands with this id the peer has had. */
    public int received(int id) {
        return counts.getOrDefault(id, 0);
    }

    /** The image a bud stored, up to the last page written. */
    public static byte[] stored(Bud bud) {
        return Arrays.copyOf(bud.partition, bud.writtenEnd);
    }

    private void commit(Bud bud) {
        bud.firmware = stored(bud);
        bud.state = 0x0101;
        bud.version = "2.0.0";
    }

    private Bud bud(byte role) {
        return role == 1 && partner != null ? partner : agent;
    }

    private static boolean erased(Bud bud, int address) {
        int offset = address - PARTITION_ADDRESS;
        if (offset < 0 || offset + BLOCK > PARTITION_LENGTH) return false;
        for (int i = offset; i < offset + BLOCK; i++) {
            if (bud.partition[i] != (byte) 0xFF) return false;
        }
        return true;
    }

    private static void erase(Bud bud, int length, int address) {
        int offset = address - PARTITION_ADDRESS;
        if (length == 0 || offset < 0 || offset + length > PARTITION_LENGTH) return;
        Arrays.fill(bud.partition, offset, offset + length, (byte) 0xFF);
        if (bud.writtenEnd <= offset + length && bud.writtenEnd > offset) bud.writtenEnd = offset;
    }

    private static int typeFor(int id) {
        return id == 0x0CD4 || id == 0x0402 || id == 0x1C06 || id == 0x1C03 ? 0x5B : id == 0x1C11 ? 0x5A : 0x5D;
    }

    /** 05 | type | length LE | id LE | status | data. */
    static byte[] frame(int type, int id, int status, byte[] data) {
        byte[] f = new byte[7 + data.length];
        int length = 3 + data.length;
        f[0] = 0x05;
        f[1] = (byte) type;
        f[2] = (byte) length;
        f[3] = (byte) (length >> 8);
        f[4] = (byte) id;
        f[5] = (byte) (id >> 8);
        f[6] = (byte) status;
        System.arraycopy(data, 0, f, 7, data.length);
        return f;
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.write(part, 0, part.length);
        return out.toByteArray();
    }

    static byte[] le(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    static int le(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
    }

    static int le16(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8;
    }

    static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
