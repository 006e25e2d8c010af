/*
 * Holds one public byte constant whose value is zero.
 */
package app.mmi;

public class StatusConstants {

    public static final byte defaultValue = (byte)0x00;
}
