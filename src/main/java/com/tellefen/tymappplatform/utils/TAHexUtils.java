/*
 * Hex text of byte arrays, as TAOtaService logs and compares them.
 */
package com.tellefen.tymappplatform.utils;

public class TAHexUtils {

    public static String bytesToHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02X", b & 0xff));
        }
        return builder.toString();
    }
}
