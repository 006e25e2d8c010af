package com.bramevel.adidasheadphones.service

import com.bramevel.adidasheadphones.model.ble.repository.EqRepository
import com.bramevel.adidasheadphones.model.ble.repository.ObservableRepository
import com.bramevel.adidasheadphones.model.ble.repository.ZoundRepository
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.ZoundGattWrapper

/**
 * The device-backed repositories of one connection (EQ settings and the custom EQ preset), each
 * started on creation and stopped when the connection's handler is disposed.
 */
class BleRepositoryManager(zoundGattWrapper: ZoundGattWrapper) {

    val repositories: List<ObservableRepository<*>> =
        listOf(EqRepository(zoundGattWrapper), ZoundRepository(zoundGattWrapper))

    init {
        repositories.forEach { it.onStart() }
    }

    /**
     * Reads every repository's value from the device again.
     */
    fun clear() {
        repositories.forEach { it.reload() }
    }

    fun dispose() {
        repositories.forEach {
            it.onStop()
            it.dispose()
        }
    }
}
