/*
 * Moves the list of previously used devices, stored as a JSON string in CommonPreferences, into
 * the repository as recent devices. migrateDevicesToDatabase checks for a stored list, has
 * loadPreviousDevices parse it as BLEDevice entries, maps each with DeviceMapper.toRecentDevice,
 * inserts it, and then clears the preference. When any parsed entry lacks a device id, the whole
 * string is parsed again as DeviceInfo entries, and each one goes through convertToBleDevice.
 * restoreCachedDevice applies the same conversion to a single JSON DeviceInfo object.
 */
package com.bramevel.adidasheadphones.utils

import android.content.Context
import android.util.Log
import androidx.compose.runtime.internal.StabilityInferred
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.bramevel.adidasheadphones.model.CommonPreferences
import com.bramevel.adidasheadphones.model.room.AdidasRepository
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import legacy.DeviceInfo
import mapper.DeviceMapper

private const val LOG_TAG = "Utils"

@StabilityInferred(parameters = 0)
class DeviceMigrationUtils {

    companion object {

        /**
         * Returns null when the input is null or when any of type, name, color or address is null.
         * Every converted device therefore has all five fields set.
         */
        private fun convertToBleDevice(deviceInfo: DeviceInfo?): BLEDevice? {
            Log.i(LOG_TAG, "convertDeviceInfoToBLEDevice $deviceInfo")

            return deviceInfo?.let {
                val type = it.type ?: return null
                val name = it.name ?: return null
                val color = it.color ?: return null
                val address = it.address ?: return null
                // The device id is filled from the address, so both fields carry the same value.
                val deviceId = it.address ?: return null

                BLEDevice(
                    deviceType = type,
                    deviceName = name,
                    color = color,
                    address = address,
                    deviceId = deviceId
                )
            }
        }

        /**
         * A null or empty preference string counts as having no devices, which makes
         * migrateDevicesToDatabase return early.
         */
        private fun hasStoredDevices(context: Context): Boolean {
            val previousDevices = CommonPreferences(context).getPreviouslyUsedDevices()

            return !previousDevices.isNullOrEmpty()
        }

        private fun loadPreviousDevices(context: Context): ArrayList<BLEDevice> {
            val cachedDevices = CommonPreferences(context).getPreviouslyUsedDevices()

            val newList: ArrayList<BLEDevice> = if (cachedDevices.isNullOrEmpty()) {
                arrayListOf()
            } else {
                Gson().fromJson<ArrayList<BLEDevice>>(
                    cachedDevices,
                    object : TypeToken<ArrayList<BLEDevice>>() {}.type
                )
            }

            // Entries without a device id were stored in the old format
            if (newList.any { it.deviceId == null } && cachedDevices != null) {
                // The fallback parses the entire string again. Entries already in the new format
                // are converted too, and any entry missing a required field is dropped.
                return restoreOldDevices(cachedDevices)
            }

            return newList
        }

        private fun restoreOldDevices(previousDevices: String?): ArrayList<BLEDevice> {
            Log.i(LOG_TAG, "restoreOldDevicesList")

            // A null or empty string gives an empty list rather than reaching Gson.
            val oldList: ArrayList<DeviceInfo> = if (previousDevices.isNullOrEmpty()) {
                arrayListOf()
            } else {
                Gson().fromJson<ArrayList<DeviceInfo>>(
                    previousDevices,
                    object : TypeToken<ArrayList<DeviceInfo>>() {}.type
                )
            }

            // mapNotNull drops rejected entries. For example, three stored entries where one has
            // no color produce two devices.
            return ArrayList(
                oldList.mapNotNull {
                    convertToBleDevice(it)
                }
            )
        }

        fun migrateDevicesToDatabase(
            context: Context,
            repository: AdidasRepository?
        ) {
            // Returning here leaves the preference untouched, so nothing is inserted or cleared.
            if (!hasStoredDevices(context)) return

            Log.i(LOG_TAG, "performDeviceMigrationToDatabase")

            loadPreviousDevices(context)
                .map { DeviceMapper.toRecentDevice(it) }
                .forEach { recentDevice ->
                    Log.d(LOG_TAG, "Migrate: $recentDevice to database")
                    // With a null repository nothing is inserted, and the preference is still
                    // cleared below.
                    repository?.insertRecentDevice(recentDevice)
                }

            // Clearing runs only after all inserts. Once it is cleared, later calls stop at the
            // hasStoredDevices guard, so the migration runs once per stored list.
            CommonPreferences(context).clearPreviouslyUsedDevices()
        }

        /**
         * Parses one JSON DeviceInfo object. The result is null if any field that
         * convertToBleDevice requires is missing.
         */
        fun restoreCachedDevice(cachedDeviceInfo: String): BLEDevice? {
            Log.i(LOG_TAG, "restoreOldDevicesList")

            return convertToBleDevice(Gson().fromJson(cachedDeviceInfo, DeviceInfo::class.java))
        }

    }
}
