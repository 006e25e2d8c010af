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
            0x2C00, 0x2C01, 0x0301, 0x0D00, 0x0D01};

    public byte agentBattery = 80;
    public byte partnerBattery = 60;
    public boolean partnerPresent = true;
    public byte ancFilter;
    public short ancGain = 100;
    public short passThruGain = 50;
    public byte findMeState;
    public String sdkVersion = "IoT_SDK_v2.12.0";
    public final Map<Integer, byte[]> agentNv = new HashMap<>();
    public final Map<Integer, byte[]> partnerNv = new HashMap<>();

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
                byte side = p.length > 0 ? p[0] : 0;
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
            case 0x0901: // module status: [moduleLE][0] then ANC [filter][gainLE] or pass-through [gainLE]
                if (u16(p, 0) == 7) {
                    return frame((byte) 0x5B, id, new byte[]{p[0], p[1], 0, (byte) passThruGain, (byte) (passThruGain >> 8)});
                }
                return frame((byte) 0x5B, id, new byte[]{p[0], p[1], 0, ancFilter, (byte) ancGain, (byte) (ancGain >> 8)});
            case 0x0A00: { // NV read: [lenLE][data]
                byte[] data = nv.getOrDefault(u16(p, 0), new byte[0]);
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
            case 0x0D00: // partner list: (type, id) pairs, type 5 = partner
                return frame((byte) 0x5B, id, partnerPresent ? new byte[]{4, 0, 5, 1} : new byte[]{4, 0});
            default:
                return null;
        }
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
