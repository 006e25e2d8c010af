package mapper

import com.bramevel.adidasheadphones.model.room.entity.RecentDevice
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice

/**
 * Converts between the connected device and its row in the recent-devices table, which is keyed
 * by the device id (looked up as "address").
 */
object DeviceMapper {

    fun toRecentDevice(device: BLEDevice): RecentDevice = RecentDevice(
        address = device.deviceId,
        name = device.deviceName,
        type = device.deviceType,
        color = device.color,
        lastActivity = System.currentTimeMillis()
    )

    fun toBleDevice(recentDevice: RecentDevice): BLEDevice = BLEDevice(
        deviceType = recentDevice.type,
        deviceName = recentDevice.name,
        color = recentDevice.color,
        deviceId = recentDevice.address,
        address = recentDevice.address
    )

    fun toBleDevices(recentDevices: List<RecentDevice>): List<BLEDevice> = recentDevices.map { toBleDevice(it) }
}
