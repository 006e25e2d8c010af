/*
 * Results of LorvevelCommonMgr's reads: chip name, NVDM version and device type, plus the
 * available relay destination, a response timeout and the manager stopping after a failure.
 */
package com.lorvevel.libcommon;

public interface LorvevelCommonListener {
    void OnRespSuccess(String msg);

    void onNotifyReadChipName(boolean isSuccess, String value);

    void onNotifyReadDeviceType(boolean isSuccess, byte value0, byte value1);

    void onNotifyReadNvdmVersion(boolean isSuccess, byte version);

    void onNotifyAvailableDstId(byte dstType, byte dstId);

    void onResponseTimeout();

    void onStopped(String reason);
}
