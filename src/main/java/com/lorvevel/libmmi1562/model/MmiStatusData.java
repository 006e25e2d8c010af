/*
 * A2DP settings read from NV keys, shared by the AB1562 stages: the raw A2DP parameter block and
 * the sink latency ranges (the libmmi latency layout, through A2dpLatencyConfig).
 */
package com.lorvevel.libmmi1562.model;

import com.lorvevel.libmmi.model.A2dpLatencyConfig;

import java.util.Arrays;

public class MmiStatusData {
    private static final MmiStatusData instance = new MmiStatusData();
    private byte[] a2dpParams = new byte[0];

    public static MmiStatusData getInstance() {
        return instance;
    }

    /** Keeps the parameter block after the reply header and length (bytes 8 on). */
    public boolean parseA2dpParam(byte[] payload) {
        if (payload.length <= 8) {
            return false;
        }
        a2dpParams = Arrays.copyOfRange(payload, 8, payload.length);
        return true;
    }

    public boolean parseSinkLatency(byte[] payload) {
        return A2dpLatencyConfig.getInstance().parseLatency(payload);
    }

    public byte[] getA2dpParams() {
        return a2dpParams;
    }

    public A2dpLatencyConfig getSinkLatency() {
        return A2dpLatencyConfig.getInstance();
    }
}
