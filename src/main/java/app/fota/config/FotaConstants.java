/*
 * Holds the product name as one shared string constant.
 */
package app.fota.config;

public class FotaConstants {

    public static final String productName = "LorvevelFOTA";
}
