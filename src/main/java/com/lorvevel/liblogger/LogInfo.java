/*
 * One queued log entry. Leveled messages are TEXT, or STRUCTED_LOG in the logger's new format;
 * raw entries are BINARY (bytes) or TEXT (a string), and their tag names the printer they are
 * meant for, which printers that do not take every entry compare with their own name.
 */
package com.lorvevel.liblogger;

public class LogInfo {
    public enum LogType {
        TEXT,
        BINARY,
        STRUCTED_LOG
    }

    private final LogType logType;
    private final long timeStamp = System.currentTimeMillis();
    private final int logLevel;
    private final String tag;
    private final String text;
    private final byte[] raw;
    private final String targetPrinterName;

    public LogInfo(int logLevel, String tag, String text) {
        this(LogType.TEXT, logLevel, tag, text, null, null);
    }

    public LogInfo(int logLevel, String tag, String text, boolean newFormat) {
        this(newFormat ? LogType.STRUCTED_LOG : LogType.TEXT, logLevel, tag, text, null, null);
    }

    public LogInfo(String tag, String text, byte[] rawData) {
        this(LogType.BINARY, 0, tag, text, rawData, tag);
    }

    public LogInfo(String tag, String text, String rawData) {
        this(LogType.TEXT, 0, tag, text + rawData, null, tag);
    }

    private LogInfo(LogType logType, int logLevel, String tag, String text, byte[] raw, String targetPrinterName) {
        this.logType = logType;
        this.logLevel = logLevel;
        this.tag = tag;
        this.text = text;
        this.raw = raw;
        this.targetPrinterName = targetPrinterName;
    }

    public LogType getLogType() {
        return logType;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public String getTag() {
        return tag;
    }

    public String getText() {
        return text;
    }

    public byte[] getRaw() {
        return raw;
    }

    public String getTargetPrinterName() {
        return targetPrinterName;
    }

    /** V, D, I, W or E for the logger's levels 1 to 5; "-" for raw entries. */
    public String getLogLevelText() {
        return logLevel >= LorvevelLogger.LOG_LEVEL_V && logLevel <= LorvevelLogger.LOG_LEVEL_E
                ? String.valueOf("VDIWE".charAt(logLevel - 1)) : "-";
    }
}
