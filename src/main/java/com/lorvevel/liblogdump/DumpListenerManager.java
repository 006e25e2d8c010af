/*
 * The one place dump stages, DumpManager and LogDumpManager report to: it keeps the DumpListeners
 * by key and passes each report to all of them, and remembers the output path and the last
 * values the stages read.
 */
package com.lorvevel.liblogdump;

import com.lorvevel.liblogdump.offlinedump.DumpTypeEnum;
import com.lorvevel.liblogger.LorvevelLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DumpListenerManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares this one map of listeners and this one output path.
     */
    private static final DumpListenerManager instance = new DumpListenerManager();
    /**
     * A second listener added under an existing key replaces the first. Reports go out in the
     * map's iteration order, which is not the order of adding. A listener added or removed while a
     * report is going out does not break the loop.
     */
    private final Map<String, DumpListener> listeners = new ConcurrentHashMap<>();
    private final LorvevelLogger logger = LorvevelLogger.getInstance();
    /**
     * Null until setOutputPath is called; it is stored as given, with no check.
     */
    private String outputPath;

    public static DumpListenerManager getInstance() {
        return instance;
    }

    public void addListener(String key, DumpListener listener) {
        // A null key or listener is dropped without notice; ConcurrentHashMap would reject it with
        // an exception.
        if (key != null && listener != null) listeners.put(key, listener);
    }

    public void removeAllListeners() {
        // Listeners can only be removed all at once, never by key.
        listeners.clear();
    }

    public void setOutputPath(String path) {
        outputPath = path;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public void startDump(int address, int length, DumpTypeEnum type, int count) {
        // No call here is guarded, so an exception from one listener stops the listeners after it;
        // the same holds for every report method below.
        for (DumpListener l : listeners.values()) l.onDumpStart(address, length, type, count);
    }

    public void notifyDumpAddress(int endAddress, int startAddress, DumpTypeEnum type, int length) {
        // Takes the end address first, unlike notifyDumpRegionInfo, and passes both through in
        // that order.
        for (DumpListener l : listeners.values()) l.onDumpAddress(endAddress, startAddress, type, length);
    }

    public void notifyDumpRegionInfo(int startAddress, int endAddress, DumpTypeEnum type) {
        for (DumpListener l : listeners.values()) l.onDumpRegionInfo(startAddress, endAddress, type);
    }

    public void notifyOfflineLogStatus(byte status) {
        for (DumpListener l : listeners.values()) l.onOfflineLogStatus(status);
    }

    public void onModuleInfo(byte[] data, boolean isLast) {
        // Only forwards; the module data is not kept here.
        for (DumpListener l : listeners.values()) l.onModuleInfo(data, isLast);
    }

    public void setMinidumpFlag(byte flag) {
        // Despite the name, nothing is stored: the flag is only passed on, as in setBootReason and
        // setCpuFilter.
        for (DumpListener l : listeners.values()) l.onMinidumpFlag(flag);
    }

    public void setBootReason(String reason) {
        for (DumpListener l : listeners.values()) l.onBootReason(reason);
    }

    public void setCpuFilter(byte dsp0, byte pairing, byte bypass) {
        for (DumpListener l : listeners.values()) l.onCpuFilter(dsp0, pairing, bypass);
    }

    public void notifyLine(String line) {
        // Parsed dump lines go to onLine, online-log lines to onOnlineLine and log lines to
        // onLogLine, so each listener can tell the three sources apart.
        for (DumpListener l : listeners.values()) l.onLine(line);
    }

    public void notifyOnlineLine(String line) {
        for (DumpListener l : listeners.values()) l.onOnlineLine(line);
    }

    public void notifyBlockEnd() {
        for (DumpListener l : listeners.values()) l.onBlockEnd();
    }

    public void notifyLogLine(String line) {
        for (DumpListener l : listeners.values()) l.onLogLine(line);
    }

    public void onStageDone(String stage) {
        for (DumpListener l : listeners.values()) l.onStageDone(stage);
    }

    public void notifyStageSuccess(String stage) {
        for (DumpListener l : listeners.values()) l.onStageSuccess(stage);
    }

    public void notifyStopped(String stage) {
        for (DumpListener l : listeners.values()) l.onStopped(stage);
    }

    public void notifyRespTimeout(String stage) {
        for (DumpListener l : listeners.values()) l.onRespTimeout(stage);
    }

    public void notifyError(String tag, String message) {
        // Logged before the listeners are told, so the error is recorded even when none are
        // registered.
        logger.e(tag, message);
        for (DumpListener l : listeners.values()) l.onError(tag, message);
    }

    /** Logs an error a stage works around; listeners are not told. */
    public void logError(String tag, String message) {
        logger.e(tag, message);
    }

    public void notifyDisconnected() {
        // Only passes the event on; listeners and the output path stay as they were.
        for (DumpListener l : listeners.values()) l.onDisconnected();
    }
}
