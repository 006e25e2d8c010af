/*
 * GATT descriptor UUIDs defined by the Bluetooth specification.
 */
package constants;

import java.util.UUID;

public class GattConstants {
    /** Client Characteristic Configuration descriptor: enables notifications or indications. */
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
