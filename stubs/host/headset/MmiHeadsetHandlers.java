/*
 * Stands in for the headset firmware's device-control (MMI/ANC/NV) commands of the simulated
 * RACE-over-SPP headset: answers each command from the headset's state (battery per side, ANC
 * filter and gain, NV keys, find-me, SDK version, partner) in the reply layouts the libmmi stages
 * read. Frames are 05 | type | lenLE | idLE | payload with len = 2 + payload. A relay (0x0D01)
 * command is answered for the partner with the inner reply wrapped in a 0x5D indication.
 * answer returns the frames to send back, or null for an id it does not handle; IDS lists the ids
 * to register with the headset's handler registry.
 */
package headset;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class MmiHeadsetHandlers {
    public static final int[] IDS = {0x0CD6, 0x0E06, 0x0901, 0x0A00, 0x0A01, 0x0A03, 0x0A09,
            0x2C00, 0x2C01, 0x0301, 0x0D00, 0x0D01, 0x0CD4, 0x1C07, 0x1C09, 0x09FD, 0x0E13, 0x0E14, 0x0E17};

    public byte agentBattery = 80;
    public byte partnerBattery = 60;
    public boolean partnerPresent = true;
    public byte ancFilter;
    public short ancGain = 100;
    public short passThruGain = 50;
    public byte findMeState;
    public String sdkVersion = "IoT_SDK_v2.12.0";
    public String agentFwVersion = "v1.2.3";
    public String partnerFwVersion = "v1.2.3";
    /** 1 when the agent is on the channel the key maps call right. */
    public byte agentChannel = 1;
    /** EQ category in force (PEQ). */
    public int runningEq;
    public byte environmentDetection;
    public byte[] environmentInfo = {0, 3, 2, 40, 45};
    /** Levels the ANC user trigger measures on each bud, and the ANC mode a coefficient update leaves. */
    public int agentAncLevel = 40;
    public int partnerAncLevel = 55;
    public byte ancMode = 1;
    public byte[] agentAncCoefficients;
    public byte[] partnerAncCoefficients;
    public final Map<Integer, byte[]> agentNv = new HashMap<>();
    public final Map<Integer, byte[]> partnerNv = new HashMap<>();

    public MmiHeadsetHandlers() {
        agentNv.put(0xE1A0, new byte[]{0, 1, 1}); // ear canal compensation: flag, filter, default filter
        agentNv.put(0xF2F0, new byte[]{1}); // auto play/pause on
        agentNv.put(0xF2F3, new byte[]{1}); // touch on
        agentNv.put(0xF2F4, new byte[]{1, 0x2C, 0x01, 0, 0}); // auto power-off on, after 300 s
        agentNv.put(0xF2F5, new byte[]{0, 5, 0}); // sidetone off, level 5
        agentNv.put(0xF2F6, new byte[]{0}); // advanced pass-through off
        agentNv.put(0xF2F7, new byte[]{0}); // share mode off
        agentNv.put(0xE18C, new byte[]{0, 0, 100, 0, 50, 0}); // saved ANC: flags, filter, gainLE, pass-through gainLE
        agentNv.put(0xE1E0, new byte[]{0, 0, 0, 0, 100, 0, 50, 0, 0, 0, 0, 0}); // saved ANC: on, filter, 0, 0, gainLE, pass-through gainLE, modeLE
        // device info of each bud: vendor/model id and product id, 20 characters each
        agentNv.put(0xF500, concat(Arrays.copyOf("VID_0001_MID_0002".getBytes(), 20), Arrays.copyOf("PID_1234".getBytes(), 20)));
        partnerNv.put(0xF500, agentNv.get(0xF500));
    }

    /** Registers every command this file answers with the headset. */
    public MmiHeadsetHandlers install(SimulatedHeadset headset) {
        for (int id : IDS) {
            headset.register(id, this::answer);
        }
        return this;
    }

    public byte[][] answer(byte[] frame) {
        int id = u16(frame, 4);
        if (id == 0x0D01) {
            if (!partnerPresent) {
                return new byte[][]{frame((byte) 0x5B, 0x0D01, new byte[]{1})};
            }
            byte[] inner = Arrays.copyOfRange(frame, 8, frame.length);
            byte[] reply = reply(u16(inner, 4), Arrays.copyOfRange(inner, 6, inner.length), true);
            if (reply == null) {
                return null;
            }
            byte[] wrapped = new byte[reply.length + 2];
            wrapped[0] = frame[6];
            wrapped[1] = frame[7];
            System.arraycopy(reply, 0, wrapped, 2, reply.length);
            return new byte[][]{frame((byte) 0x5B, 0x0D01, new byte[]{0}), frame((byte) 0x5D, 0x0D01, wrapped)};
        }
        byte[] reply = reply(id, Arrays.copyOfRange(frame, 6, frame.length), false);
        return reply == null ? null : new byte[][]{reply};
    }

    private byte[] reply(int id, byte[] p, boolean partner) {
        Map<Integer, byte[]> nv = partner ? partnerNv : agentNv;
        switch (id) {
            case 0x0CD6: // battery: [status][side][level]
                byte side = partner ? 1 : p.length > 0 ? p[0] : 0;
                return frame((byte) 0x5D, id, new byte[]{0, side, side == 1 ? partnerBattery : agentBattery});
            case 0x0E06: // ANC: 00 0B off, 00 0A filter [gain], 00 0F gainLE
                if (p[1] == 0x0B) {
                    ancFilter = 0;
                } else if (p[1] == 0x0A) {
                    ancFilter = p[2];
                } else if (p[1] == 0x0F) {
                    passThruGain = (short) u16(p, 2);
                    return frame((byte) 0x5B, id, new byte[]{0, 0x0F, p[2], p[3]});
                }
                return frame((byte) 0x5B, id, new byte[]{0, p[1]});
            case 0x0901: // module status: [moduleLE][0] then PEQ [running], ANC [filter][gainLE] or pass-through [gainLE]
                if (u16(p, 0) == 0) {
                    return frame((byte) 0x5B, id, new byte[]{0, 0, 0, (byte) runningEq});
                }
                if (u16(p, 0) == 7) {
                    return frame((byte) 0x5B, id, new byte[]{p[0], p[1], 0, (byte) passThruGain, (byte) (passThruGain >> 8)});
                }
                return frame((byte) 0x5B, id, new byte[]{p[0], p[1], 0, ancFilter, (byte) ancGain, (byte) (ancGain >> 8)});
            case 0x0A00: { // NV read: key LE, largest size LE; reply [lenLE][data]
                byte[] data = nv.getOrDefault(u16(p, 0), new byte[0]);
                if (p.length >= 4 && data.length > u16(p, 2)) {
                    data = Arrays.copyOf(data, u16(p, 2));
                }
                return frame((byte) 0x5B, id, concat(new byte[]{(byte) data.length, (byte) (data.length >> 8)}, data));
            }
            case 0x0A01: // NV write: key LE then data
                nv.put(u16(p, 0), Arrays.copyOfRange(p, 2, p.length));
                return frame((byte) 0x5B, id, new byte[]{0});
            case 0x0A03: // reclaim
            case 0x0A09: // reload
                return frame((byte) 0x5B, id, new byte[]{0});
            case 0x2C00: // find-me query: [status][state]
                return frame((byte) 0x5B, id, new byte[]{0, findMeState});
            case 0x2C01: // find-me set
                findMeState = p.length > 1 ? p[1] : 0;
                return frame((byte) 0x5B, id, new byte[]{0});
            case 0x0301: { // SDK version: [length][text]
                byte[] text = sdkVersion.getBytes();
                return frame((byte) 0x5B, id, concat(new byte[]{(byte) text.length}, text));
            }
            case 0x0D00:
                return partnerList(partnerPresent);
            case 0x0CD4: // agent channel: [status][channel]
                return frame((byte) 0x5B, id, new byte[]{0, agentChannel});
            case 0x1C07: { // firmware version of a role (an indication): [status][role][length][text]
                byte[] text = (p[0] == 1 || partner ? partnerFwVersion : agentFwVersion).getBytes();
                return frame((byte) 0x5D, id, concat(new byte[]{0, partner ? 1 : p[0], (byte) text.length}, text));
            }
            case 0x1C09: { // firmware info (an indication): [status][type][0][length][6 + 3 header bytes, then the device info NV]
                if (p.length == 0 || p[0] != p.length - 1) {
                    return null; // not the MMI's length-prefixed request: a FOTA peer's model-name read
                }
                byte[] info = concat(new byte[9], nv.get(0xF500));
                return frame((byte) 0x5D, id, concat(new byte[]{0, 0, 0, (byte) info.length}, info));
            }
            case 0x09FD: // PEQ apply: [0][category LE][length LE][UI data]
                runningEq = u16(p, 1);
                return frame((byte) 0x5B, id, new byte[]{0});
            case 0x0E17: // environment detection: mode 3 [value] set or read, mode 4 report
                if (p[0] == 4) {
                    return frame((byte) 0x5B, id, concat(new byte[]{0, 4}, environmentInfo));
                }
                if (p.length > 1) {
                    environmentDetection = p[1];
                }
                return frame((byte) 0x5B, id, new byte[]{0, p[0], environmentDetection});
            case 0x0E13: { // ANC user trigger, mode 2: [2 0] measure (indication with the level), [2 1] stop
                if (p[1] == 1) {
                    return frame((byte) 0x5D, id, new byte[]{0, 2});
                }
                int level = partner ? partnerAncLevel : agentAncLevel;
                return frame((byte) 0x5D, id, new byte[]{0, 2, (byte) level, (byte) (level >> 8), (byte) (level >> 16), (byte) (level >> 24)});
            }
            case 0x0E14: // ANC coefficients: [0][2][0x11 full | 0x13 restore]...[offset(4)][0xBC data]
                byte[] coefficients = p[2] == 0x11 ? Arrays.copyOfRange(p, 0x0E, p.length) : null;
                if (partner) {
                    partnerAncCoefficients = coefficients;
                } else {
                    agentAncCoefficients = coefficients;
                }
                return frame((byte) 0x5B, id, new byte[]{0, 2, ancMode});
            default:
                return null;
        }
    }

    /** The partner list (0x0D00) as the SDK's stages read it: (type, id) pairs from byte 6, type 5 = partner. */
    public static byte[] partnerList(boolean partnerPresent) {
        return frame((byte) 0x5B, 0x0D00, partnerPresent ? new byte[]{4, 0, 5, 1} : new byte[]{4, 0});
    }

    static int u16(byte[] b, int i) {
        return (b[i] & 0xFF) | (b[i + 1] & 0xFF) << 8;
    }

    static byte[] concat(byte[] a, byte[] b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(a, 0, a.length);
        out.write(b, 0, b.length);
        return out.toByteArray();
    }

    static byte[] frame(byte type, int id, byte[] payload) {
        byte[] f = new byte[6 + payload.length];
        f[0] = 0x05;
        f[1] = type;
        f[2] = (byte) (payload.length + 2);
        f[3] = (byte) ((payload.length + 2) >> 8);
        f[4] = (byte) id;
        f[5] = (byte) (id >> 8);
        System.arraycopy(payload, 0, f, 6, payload.length);
        return f;
    }
}
