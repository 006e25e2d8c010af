/*
 * The A2DP codec information a GetA2dpInfoStage reply carries (the libmmi codec-info layout).
 */
package com.lorvevel.libmmi1562.model;

import com.lorvevel.libmmi.model.A2dpCodecInfo;

public class MmiDeviceData {
    private final A2dpCodecInfo codecInfo;

    public MmiDeviceData(byte[] reply) {
        codecInfo = new A2dpCodecInfo(reply);
    }

    public A2dpCodecInfo getCodecInfo() {
        return codecInfo;
    }
}
