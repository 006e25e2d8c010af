/*
 * Device properties of the TA OTA service, each carried by one GATT characteristic of SERVICE:
 * OtaRead (read: state, position, version, MCU size), OtaWrite (the app's prepare, data and finish
 * writes; the device's state notifications) and WriteOTAError (the device's 00 resend / 01 ack).
 */
package com.tellefen.tymappplatform.utils;

import java.util.UUID;

public enum TAPropertyType {
    OtaRead("7a0e0001-5441-4f54-8100-00805f9b34fb"),
    OtaWrite("7a0e0002-5441-4f54-8100-00805f9b34fb"),
    WriteOTAError("7a0e0003-5441-4f54-8100-00805f9b34fb");

    public static final UUID SERVICE = UUID.fromString("7a0e0000-5441-4f54-8100-00805f9b34fb");

    private final UUID uuid;

    TAPropertyType(String uuid) {
        this.uuid = UUID.fromString(uuid);
    }

    public UUID getUuid() {
        return uuid;
    }

    public static TAPropertyType fromUuid(UUID uuid) {
        for (TAPropertyType type : values()) {
            if (type.uuid.equals(uuid)) {
                return type;
            }
        }
        return null;
    }
}
