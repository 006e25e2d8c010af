/*
 * Base RxWorker that reads the current device from preferences. Only when that device is INFINITE
 * does it look up the device's serial into deviceSerial for subclasses; the returned Single
 * succeeds in either case, so a subclass that returns it (nothing to do) finishes its work.
 */
package com.bramevel.adidasheadphones.model.workmanager

import android.content.Context
import android.util.Log
import androidx.work.RxWorker
import androidx.work.WorkerParameters
import com.bramevel.adidasheadphones.model.CommonPreferences
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import io.reactivex.Single
import io.reactivex.subjects.SingleSubject

abstract class BaseSolarWork(
    context: Context,
    params: WorkerParameters
) : RxWorker(context, params) {
    /**
     * Stays null unless the current device is INFINITE and getSerialForDevice returns a value.
     */
    var deviceSerial: String? = null

    var device: BLEDevice? = null

    override fun createWork(): Single<Result> {
        val prefs = CommonPreferences(applicationContext)
        device = prefs.getCurrentDevice()

        val single = SingleSubject.create<Result>()
        if (device?.deviceType != BLEDevice.Type.INFINITE) {
            Log.w(BasePlaytimeNotification.TAG, "Infinite is not current device")
            single.onSuccess(Result.success())
            return single
        }
        device?.let {
            deviceSerial = prefs.getSerialForDevice(it.deviceId)
        }
        single.onSuccess(Result.success())

        return single
    }
}
