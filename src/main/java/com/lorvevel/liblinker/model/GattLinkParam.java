/*
 * Link parameters for a GATT connection: the device address, the RACE service with its TX
 * (phone to device, written) and RX (device to phone, notified) characteristics, the transport,
 * the MTU to ask for on LE, an optional connection priority and an optional advertising record
 * that identifies the device when scanning for it.
 */
package com.lorvevel.liblinker.model;

import android.bluetooth.BluetoothDevice;

import com.lorvevel.liblinker.constant.LinkTypeEnum;

import java.util.UUID;

public class GattLinkParam extends LinkParam {
    public static final UUID DEFAULT_SERVICE_UUID = UUID.fromString("00000000-0000-0000-0099-AABBCCDDEE00");
    public static final UUID DEFAULT_TX_CHAR_UUID = UUID.fromString("00000000-0000-0000-0099-AABBCCDDEE01");
    public static final UUID DEFAULT_RX_CHAR_UUID = UUID.fromString("00000000-0000-0000-0099-AABBCCDDEE02");

    public enum TransportEnum {
        AUTO(BluetoothDevice.TRANSPORT_AUTO),
        BR_EDR(BluetoothDevice.TRANSPORT_BREDR),
        LE(BluetoothDevice.TRANSPORT_LE);

        private final int value;

        TransportEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private final UUID serviceUuid;
    private final UUID txCharUuid;
    private final UUID rxCharUuid;
    private TransportEnum transport = TransportEnum.LE;
    private int mtu = 512;
    private int connectionPriority = 0;
    private byte[] scanRecord;

    public GattLinkParam(String address) {
        this(address, DEFAULT_SERVICE_UUID, DEFAULT_TX_CHAR_UUID, DEFAULT_RX_CHAR_UUID);
    }

    public GattLinkParam(String address, UUID serviceUuid, UUID txCharUuid, UUID rxCharUuid) {
        super(address, LinkTypeEnum.GATT_LE, 512);
        this.serviceUuid = serviceUuid;
        this.txCharUuid = txCharUuid;
        this.rxCharUuid = rxCharUuid;
    }

    public UUID getServiceUuid() {
        return serviceUuid;
    }

    public UUID getTxCharUuid() {
        return txCharUuid;
    }

    public UUID getRxCharUuid() {
        return rxCharUuid;
    }

    public TransportEnum getTransport() {
        return transport;
    }

    public int getMtu() {
        return mtu;
    }

    public int getConnectionPriority() {
        return connectionPriority;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }
}
