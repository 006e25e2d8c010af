/*
 * Holds one public string constant shared as a compile-time value.
 */
package app.mmi;

public class MmiConstants {
    public static final String tag = "LorvevelMMI";
}
