/*
 * Answers whether a device type supports an SDK feature, and handles two kinds of feature. Static
 * features come from a fixed table that maps each device type to a feature set. Dynamic features
 * ignore the device type and check that the current GATT session exposes every characteristic the
 * feature lists. isFeatureSupported is the only public entry and picks the check from the
 * feature's featureType. Dynamic answers depend on BleSessionHolder's state at call time, while
 * static answers never change.
 */
package com.bramevel.bleprotocol.connectionservice.api

import com.bramevel.bleprotocol.connectionservice.api.gatt.BLECharacteristic
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice

class FeatureManager {
    companion object {
        /**
         * Types listed with emptySet and types missing from the map behave the same. getValue
         * falls back to the withDefault empty set, so every static check for them returns false;
         * withDefault affects getValue only, not get.
         */
        private val deviceFeaturesMap = mapOf(
            BLEDevice.Type.SAXON to setOf(
                SdkFeature.FAST_PAIR, SdkFeature.PAIRING_MODE_STATUS_ADV, SdkFeature.CTKD
            ),
            BLEDevice.Type.JETT to setOf(
                SdkFeature.FAST_PAIR, SdkFeature.PAIRING_MODE_STATUS_ADV
            ),
            BLEDevice.Type.JETT_RAW to emptySet(),
            BLEDevice.Type.ASLLANI to setOf(
                SdkFeature.FAST_PAIR, SdkFeature.PAIRING_MODE_STATUS_ADV
            ),
            BLEDevice.Type.ASLLANI_RAW to setOf(SdkFeature.PAIRING_MODE_STATUS_ADV),
            
            BLEDevice.Type.SAMMY to setOf(
                SdkFeature.FAST_PAIR, 
                SdkFeature.PAIRING_MODE_STATUS_ADV,
                SdkFeature.MTU_NEGOTIATION
            ),
            BLEDevice.Type.ARNOLD to emptySet(),
            
            BLEDevice.Type.FILIPPA to setOf(
                SdkFeature.FAST_PAIR, 
                SdkFeature.PAIRING_MODE_STATUS_ADV
            ),
            BLEDevice.Type.FREEMAN to emptySet(),
            
            
            
            BLEDevice.Type.GAHAN to setOf(
                SdkFeature.FAST_PAIR, 
                SdkFeature.PAIRING_MODE_STATUS_ADV
            ),
            BLEDevice.Type.MOON to setOf(
                SdkFeature.FAST_PAIR,
                SdkFeature.PAIRING_MODE_STATUS_ADV
            ),
            BLEDevice.Type.TYLER_S to setOf(
                SdkFeature.FAST_PAIR, 
                SdkFeature.PAIRING_MODE_STATUS_ADV,
                SdkFeature.MTU_NEGOTIATION
            ),
            BLEDevice.Type.TYLER_M to setOf(
                SdkFeature.FAST_PAIR, 
                SdkFeature.PAIRING_MODE_STATUS_ADV, 
                SdkFeature.MTU_NEGOTIATION
            ),
            BLEDevice.Type.TYLER_L to setOf(
                SdkFeature.FAST_PAIR, 
                SdkFeature.PAIRING_MODE_STATUS_ADV, 
                SdkFeature.MTU_NEGOTIATION
            ),
            BLEDevice.Type.LENNOX to setOf(
                SdkFeature.FAST_PAIR,
                SdkFeature.PAIRING_MODE_STATUS_ADV,
                SdkFeature.STACK_MODE
            ),
            BLEDevice.Type.IGGY to setOf(
                SdkFeature.FAST_PAIR,
                SdkFeature.PAIRING_MODE_STATUS_ADV,
                SdkFeature.STACK_MODE

            ),
            BLEDevice.Type.EMBERTON_II to setOf(
                SdkFeature.FAST_PAIR, 
                SdkFeature.PAIRING_MODE_STATUS_ADV, 
                SdkFeature.STACK_MODE

            ),

            BLEDevice.Type.DUPLANTIS to setOf(
                SdkFeature.FAST_PAIR,
                SdkFeature.PAIRING_MODE_STATUS_ADV, 
                SdkFeature.MTU_NEGOTIATION

            ),
            BLEDevice.Type.DESIR to emptySet(),

            BLEDevice.Type.OWENS to setOf(
                SdkFeature.FAST_PAIR,
                SdkFeature.PAIRING_MODE_STATUS_ADV
            ),
            BLEDevice.Type.INFINITE to setOf(
                SdkFeature.FAST_PAIR,
                SdkFeature.PAIRING_MODE_STATUS_ADV
            ),
            BLEDevice.Type.KALLA to setOf(
                SdkFeature.FAST_PAIR,
                SdkFeature.PAIRING_MODE_STATUS_ADV
            )


        ).withDefault { emptySet() }
    }

    /**
     * Returns true only for a DYNAMIC feature whose requiredChars list is non-empty and whose
     * every entry is supported. The emptiness check matters because all() on an empty list is
     * true. For example, A requires UUIDs {u1, u2}, B requires {u3}, and the characteristic map
     * holds only u2: A passes, B fails, so the result is false.
     */
    private fun isDynamicFeatureSupported(feature: SdkFeature): Boolean {
        if (feature.featureType == FeatureType.DYNAMIC && !feature.requiredChars.isNullOrEmpty()) {
            return feature.requiredChars.all { requiredChar ->
                isCharacteristicSupported(requiredChar)
            }
        }
        return false
    }

    /**
     * A characteristic counts as present if any one of its alternative UUIDs is a key in the
     * session's characteristic map.
     */
    private fun isCharacteristicSupported(characteristic: BLECharacteristic): Boolean =
        characteristic.supportedUuids.any { uuid ->
            BleSessionHolder.gattHandler.discoveredCharacteristics.keys.contains(uuid)
        }

    /**
     * getValue uses the map's default here, so it never throws for a type absent from the table.
     */
    private fun isStaticFeatureSupported(deviceType: BLEDevice.Type, feature: SdkFeature) =
        deviceFeaturesMap.getValue(deviceType).contains(feature)
    
    /**
     * deviceType is used only for static features; a dynamic feature gives the same answer for
     * every device type. On the static path, STACK_MODE gives true for LENNOX and false for SAXON,
     * whose set lacks it.
     */
    fun isFeatureSupported(deviceType: BLEDevice.Type, feature: SdkFeature): Boolean =
        when (feature.featureType) {
            FeatureType.DYNAMIC -> isDynamicFeatureSupported(feature)
            FeatureType.STATIC -> isStaticFeatureSupported(deviceType, feature)
        }
}
