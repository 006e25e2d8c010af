/*
 * Base of the dump parsers LogDumpManager runs: cleared before each packet, a parser takes the
 * packet in parse, hands the bytes to store to appendRaw and the readable form to appendEncoded
 * (a packet after lost ones adds filler frames first); LogDumpManager then writes getOutput to
 * the parser's file and passes getLine to the listeners.
 */
package com.lorvevel.liblogdump;

import android.content.Context;

import java.util.Arrays;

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

    /** Empties the output and the line before the next packet is parsed. */
    void clear() {
        output = new byte[0];
        line.setLength(0);
    }

    /** Adds these bytes to the output of the packet being parsed. */
    protected void appendRaw(byte[] data) {
        byte[] joined = Arrays.copyOf(output, output.length + data.length);
        System.arraycopy(data, 0, joined, output.length, data.length);
        output = joined;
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
