/*
 * Lower-level callback contract for an update session: besides role and error events it carries
 * raw and parsed response data, log text, version, ready state, commit readback fields and
 * suggested single or dual actions, so an implementer receives everything FotaListenerMgr
 * broadcasts.
 */
package com.lorvevel.libfota155x;

import com.lorvevel.libfota155x.constant.FotaDualActionEnum;
import com.lorvevel.libfota155x.constant.FotaSingleActionEnum;

public interface FotaListener {
    void onRoleReceived(boolean right);
    void onLog(String msg);
    void onValue(byte val, int dataLen);
    void onInterrupted(String entry);
    void onPathUpdate(String path);
    void onRawDataUpdate(byte rspId, String rawData);
    void onExternalBatteryLow();
    void onErrorDetailMsg(int stageEnum, int errorEnum, String msg);
    void onCode(int code);
    void onRspDataUpdate(byte rspId, String rspData, int dataLen);
    void onReady();
    void onVersion(String version);
    void onCommit(String res, int uCheckSum, int uReadResult, int uReadAddr, int uDataLen, int uDualAddr);
    void onDoubleAction(FotaDualActionEnum ade);
    void onSingleAction(FotaSingleActionEnum sae);
}
