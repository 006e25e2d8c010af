/*
 * What a DumpManager tells its users: dump progress and addresses, the lines parsed from the
 * dumps, stage results, errors and the link state.
 */
package com.lorvevel.liblogdump;

import com.lorvevel.liblogdump.offlinedump.DumpTypeEnum;

public interface DumpListener {
    void onDumpStart(int address, int length, DumpTypeEnum type, int count);

    void onDumpAddress(int endAddress, int startAddress, DumpTypeEnum type, int length);

    void onDumpRegionInfo(int startAddress, int endAddress, DumpTypeEnum type);

    void onOfflineLogStatus(byte status);

    void onModuleInfo(byte[] data, boolean isLast);

    void onMinidumpFlag(byte flag);

    void onBootReason(String reason);

    void onCpuFilter(byte dsp0, byte pairing, byte bypass);

    void onLine(String line);

    void onOnlineLine(String line);

    void onBlockEnd();

    void onLogLine(String line);

    void onStageDone(String stage);

    void onStageSuccess(String stage);

    void onStopped(String stage);

    void onRespTimeout(String stage);

    void onError(String tag, String message);

    void onDisconnected();
}
