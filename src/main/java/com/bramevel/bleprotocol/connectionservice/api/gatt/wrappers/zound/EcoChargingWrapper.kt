/*
 * Connects the eco charging characteristic to EcoChargingConfig by handing both directions to
 * EcoChargingConfigCodec: decode on read and encode on write. Any byte layout rules therefore live
 * in that codec, not here.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

import com.bramevel.bleprotocol.connectionservice.api.gatt.BLECharacteristic
import com.bramevel.bleprotocol.connectionservice.api.gatt.GattHandler
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.SampledCharacteristic

@ExperimentalUnsignedTypes
internal class EcoChargingWrapper(
    gattHandler: GattHandler
) : SampledCharacteristic<EcoChargingConfig>(
    bleCharacteristic = BLECharacteristic.ECO_CHARGING,
    gattHandler = gattHandler
) {
    override fun parseValue(data: ByteArray): EcoChargingConfig = EcoChargingConfigCodec.decode(data)
    override fun encodeValue(data: EcoChargingConfig): ByteArray = EcoChargingConfigCodec.encode(data)
}
