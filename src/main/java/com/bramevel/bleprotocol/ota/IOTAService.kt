/*
 * Holds the shared OTA battery threshold and the update states that the OTA upgraders report to
 * observers.
 */
package com.bramevel.bleprotocol.ota

object IOTAService {
    const val DEFAULT_BATTERY_LEVEL_THRD = 50
    /**
     * This value is mutable and global; createFotaSettings copies it into each FotaSettings, and
     * commitFirmware passes it to applyNewFirmware.
     */
    var batteryLevelThrd = DEFAULT_BATTERY_LEVEL_THRD

    enum class UpdateState {
        NOT_STARTED,
        PAUSED,
        DOWNLOADING_FROM_SERVER,
        UNZIPPING,
        UPLOADING_TO_DEVICE,
        UPLOADING_TO_SECOND_EARBUD,
        REBOOT_NEEDED,
        FLASHING_DEVICE,
        VALIDATING,
        COMPLETED,
        ABORTING,
        ABORTED,
        DISCONNECTED,
        CONNECTION_RESTORED,
        BATTERY_LOW
    }
}
