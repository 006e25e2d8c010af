/*
 * Models a discovered BLE device with its type, color and two addresses, and enumerates the known
 * device types, groups, colors and connection states. Each Type carries a numeric value, a group
 * and the DiscoveryManager scan type it belongs to, which fromValue and listByScanType look up.
 * Identity rests only on deviceType and deviceId: equals and hashCode ignore deviceName, color
 * and address, so two instances differing only in those fields are equal.
 */
package com.bramevel.bleprotocol.connectionservice.model.device

import com.bramevel.bleprotocol.connectionservice.api.DiscoveryManager
import java.util.Objects

data class BLEDevice(
    val deviceType: Type,
    val deviceName: String,
    val color: Color,
    val deviceId: String,
    val address: String
) {
    enum class DeviceTypeGroup {
        A,
        B,
        C
    }

    enum class Color {
        DARK, LIGHT, CORAL, MINT, NIGHTGREY, P1, P2, E1, P3
    }

    /**
     * Values do not follow declaration order: TYLER_L uses 16, and 2 and 10 are unassigned, so
     * lookups go by value, not ordinal.
     */
    enum class Type(val value: Int, val group: DeviceTypeGroup, val scanType: DiscoveryManager.ScanType) {
        ARNOLD(0, DeviceTypeGroup.A, DiscoveryManager.ScanType.ADIDAS),
        FREEMAN(1, DeviceTypeGroup.A, DiscoveryManager.ScanType.ADIDAS),
        DESIR(3, DeviceTypeGroup.A, DiscoveryManager.ScanType.ADIDAS),

        SAXON(4, DeviceTypeGroup.B, DiscoveryManager.ScanType.MARSHALL),
        OWENS(5, DeviceTypeGroup.B, DiscoveryManager.ScanType.ADIDAS),

        DUPLANTIS(6, DeviceTypeGroup.C, DiscoveryManager.ScanType.ADIDAS),
        SAMMY(7, DeviceTypeGroup.C, DiscoveryManager.ScanType.MARSHALL),
        TYLER_S(8, DeviceTypeGroup.C, DiscoveryManager.ScanType.MARSHALL),
        TYLER_M(9, DeviceTypeGroup.C, DiscoveryManager.ScanType.MARSHALL),
        TYLER_L(16, DeviceTypeGroup.C, DiscoveryManager.ScanType.MARSHALL),
        LENNOX(11, DeviceTypeGroup.C, DiscoveryManager.ScanType.MARSHALL),
        IGGY(12, DeviceTypeGroup.C, DiscoveryManager.ScanType.MARSHALL),

        INFINITE(13, DeviceTypeGroup.B, DiscoveryManager.ScanType.ADIDAS),

        EMBERTON_II(14, DeviceTypeGroup.C, DiscoveryManager.ScanType.MARSHALL),

        JETT(15, DeviceTypeGroup.B, DiscoveryManager.ScanType.MARSHALL),

        ASLLANI(17, DeviceTypeGroup.B, DiscoveryManager.ScanType.ADIDAS),
        FILIPPA(18, DeviceTypeGroup.C, DiscoveryManager.ScanType.URBANEARS),
        GAHAN(19, DeviceTypeGroup.A, DiscoveryManager.ScanType.MARSHALL),
        KALLA(20, DeviceTypeGroup.A, DiscoveryManager.ScanType.ADIDAS),

        MOON(21, DeviceTypeGroup.C, DiscoveryManager.ScanType.MARSHALL),

        ASLLANI_RAW(98, DeviceTypeGroup.B, DiscoveryManager.ScanType.ADIDAS),
        JETT_RAW(99, DeviceTypeGroup.B, DiscoveryManager.ScanType.MARSHALL);

        companion object {
            /**
             * Throws NoSuchElementException for an unknown value such as 2 or 10, since first has
             * no default.
             */
            fun fromValue(value: Int) = values().first { it.value == value }
            /**
             * Keeps declaration order; for ScanType.URBANEARS only FILIPPA is returned.
             */
            fun listByScanType(scanType: DiscoveryManager.ScanType) = values().filter { it.scanType == scanType }.toList()
        }
    }

    enum class ConnectionState {
        DISCONNECTED,
        CONNECTING,
        CONNECTED,
        CONNECTED_SERVICES_DISCOVERED,
        CONNECTED_REGISTERED,
        TIMEOUT,
        ERROR
    }

    override fun toString(): String {
        return "Type: $deviceType, name: $deviceName, color: $color, id: $deviceId, address: $address"
    }

    /**
     * Hashes only the fields equals compares, which keeps the equals/hashCode contract for use in
     * sets and as map keys.
     */
    override fun hashCode(): Int {
        return Objects.hash(deviceType, deviceId)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else if (other == null || BLEDevice::class.java != other.javaClass) {
            return false
        }

        return deviceType == (other as BLEDevice).deviceType && deviceId == other.deviceId
    }
}
