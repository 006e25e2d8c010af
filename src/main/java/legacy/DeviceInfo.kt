package legacy

import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice

/**
 * A device as the older app versions stored it in preferences, before BLEDevice had a device id.
 * Read back with Gson, so any field may be missing.
 */
data class DeviceInfo(
    val type: BLEDevice.Type?,
    val name: String?,
    val color: BLEDevice.Color?,
    val address: String?
)
