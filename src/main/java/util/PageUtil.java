/*
 * Flash page checks: an erased page reads all 0xFF and needs no write.
 */
package util;

public class PageUtil {
    public static boolean isEmptyPage(byte[] page) {
        for (byte b : page) {
            if (b != (byte) 0xFF) return false;
        }
        return true;
    }
}
