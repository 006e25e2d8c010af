/*
 * What the PEQ stages read or hand over. subsetData is the content of the EQ backup NV key
 * (0xEFA0): records of [category id LE(2)][UI data length LE(2)][UI data]. defaultData is the record
 * in force on the headset; HostAudioSaveStatusStage sends it, and an empty backup reads as it.
 * moduleStatus is the running EQ category that ModuleIdStage reads.
 */
package com.lorvevel.libpeq.stage;

import com.lorvevel.libpeq.model.UiExtData;

public class PeqStore {
    public static volatile byte moduleStatus;
    private static byte[] subsetData = new byte[0];
    private static byte[] defaultData = new byte[0];
    private static UiExtData uiExtData;
    private static boolean uiSupportLdac;

    public static synchronized byte[] getDefaultData() {
        return defaultData;
    }

    public static synchronized void setDefaultData(byte[] data) {
        defaultData = data;
    }

    public static synchronized byte[] getSubsetData() {
        return subsetData;
    }

    public static synchronized void setSubsetData(byte[] data) {
        subsetData = data;
    }

    public static synchronized UiExtData getUiExtData() {
        return uiExtData;
    }

    public static synchronized void setUiExtData(UiExtData data) {
        uiExtData = data;
    }

    public static synchronized boolean isUiSupportLdac() {
        return uiSupportLdac;
    }

    public static synchronized void setUiSupportLdac(boolean support) {
        uiSupportLdac = support;
    }
}
