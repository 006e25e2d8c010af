/*
 * Holds the UUIDs for one connection: either an SPP UUID, or a BLE service UUID with TX and RX
 * UUIDs.
 */
package com.lorvevel.sdk.api.utils;

import androidx.annotation.NonNull;

import java.util.UUID;

public class ConnectionUUID {
    private UUID SppUUID;
    private UUID BleServiceUUID;
    private UUID BleTxUUID;
    private UUID BleRxUUID;

    /**
     * Leaves all three BLE getters returning null.
     */
    public ConnectionUUID(@NonNull UUID SPP_UUID){
        this.SppUUID = SPP_UUID;
    }

    /**
     * Leaves getSppUUID returning null, so a caller can tell which transport was configured by
     * checking which getters are non-null.
     */
    public ConnectionUUID(@NonNull UUID BLE_SERVICE_UUID, @NonNull UUID BLE_TX_UUID, @NonNull UUID BLE_RX_UUID){
        this.BleServiceUUID = BLE_SERVICE_UUID;
        this.BleTxUUID = BLE_TX_UUID;
        this.BleRxUUID = BLE_RX_UUID;
    }

    public UUID getBleRxUUID() {
        return BleRxUUID;
    }

    public UUID getBleServiceUUID() {
        return BleServiceUUID;
    }

    public UUID getBleTxUUID() {
        return BleTxUUID;
    }

    public UUID getSppUUID() {
        return SppUUID;
    }
}
