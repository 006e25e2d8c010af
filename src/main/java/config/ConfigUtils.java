/*
 * Settings shared across the SDK: ancMode is the ANC mode the headset reported after the last
 * accepted coefficient update.
 */
package config;

public class ConfigUtils {
    public static volatile byte ancMode;
}
