/*
 * Byte helpers of the TA OTA path: big-endian integers (24-bit positions, 32-bit part sizes),
 * minimal big-endian encodings, hex text back to ASCII, and reading the firmware file.
 */
package com.tellefen.tymappplatform.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class TAByteUtils {

    public static byte[] readFileBytes(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return new byte[0];
        }
    }

    public static boolean isNumeric(String text) {
        return text != null && text.matches("[0-9]+");
    }

    /** "312E32" gives "1.2". */
    public static String hexToString(String hex) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            builder.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        return builder.toString();
    }

    public static int bytesToInt24(byte[] bytes) {
        return ((bytes[0] & 0xff) << 16) | ((bytes[1] & 0xff) << 8) | (bytes[2] & 0xff);
    }

    public static int bytesToInt(byte[] bytes) {
        return ((bytes[0] & 0xff) << 24) | ((bytes[1] & 0xff) << 16) | ((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff);
    }

    /** Four bytes, big-endian. */
    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /** Big-endian without leading zero bytes; 0 gives one byte. */
    public static byte[] intToCompactBytes(int value) {
        byte[] bytes = intToBytes(value);
        int start = 0;
        while (start < 3 && bytes[start] == 0) {
            start++;
        }
        byte[] compact = new byte[4 - start];
        System.arraycopy(bytes, start, compact, 0, compact.length);
        return compact;
    }
}
