/*
 * Binds the repository to the custom EQ preset: device notifications feed the cache, a read
 * requests the preset, and writes go into the cache at once before being sent as the EQ config.
 */
package com.bramevel.adidasheadphones.model.ble.repository

import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.EQConfig as EqConfig
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.ZoundGattWrapper

class ZoundRepository(
    private val zoundService: ZoundGattWrapper
) : ObservableRepository<EqConfig>(zoundService.observeCustomEqPreset()) {

    override fun refresh() {
        zoundService.resetCustomEqPreset()
    }

    override fun shouldWriteThrough(): Boolean {
        return true
    }

    override fun sendToDevice(value: EqConfig) {
        zoundService.setEqConfig(value)
    }
}
