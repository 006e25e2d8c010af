/*
 * Base of the dump parsers LogDumpManager runs: a parser takes one packet in parse, hands the
 * bytes to store to appendRaw and the readable form to appendEncoded; LogDumpManager then writes
 * getOutput to the parser's file and passes getLine to the listeners.
 */
package com.lorvevel.liblogdump;

import android.content.Context;

public abstract class AbstractLogParser {
    public enum Type {
        Mimidump,
        Offlinedump,
        Onlinedump,
        AncDump
    }

    private byte[] output = new byte[0];
    private final StringBuilder line = new StringBuilder();

    public abstract void init(Context context, String folder, String file);

    public abstract boolean parse(byte[] data);

    public abstract void write(byte[] data);

    public abstract String getResult();

    public abstract void rename(String deviceName, String time);

    public abstract void close();

    /** Starts the output of the packet being parsed with these bytes. */
    protected void appendRaw(byte[] data) {
        output = data;
        line.setLength(0);
    }

    /** Adds the readable form of the packet being parsed to its line. */
    protected void appendEncoded(byte[] data) {
        line.append(new String(data));
    }

    public byte[] getOutput() {
        return output;
    }

    public int getSize() {
        return line.length();
    }

    public String getLine() {
        return line.toString();
    }
}
