/*
 * Removes a remembered device from the app. For the INFINITE type it first cancels three named
 * WorkManager jobs; then it clears that device's onboarding flag and deletes its stored record on
 * the IO scheduler. Once the delete completes, it reads the latest remaining recent device and
 * posts it through forgetResult, or posts null on any error. The running subscription is kept in a
 * CompositeDisposable that onCleared clears.
 */
package com.bramevel.adidasheadphones.ui.modal.viewmodels

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.work.WorkManager
import com.bramevel.adidasheadphones.model.CommonPreferences
import com.bramevel.adidasheadphones.model.room.AdidasRepository
import com.bramevel.adidasheadphones.model.room.entity.RecentDevice
import com.bramevel.adidasheadphones.utils.getAdidasApplication
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class ForgetDeviceViewModel(val context: Application) : AndroidViewModel(context) {
    /**
     * May be null. In that case forgetDevice still cancels work and resets onboarding, but never
     * posts anything to forgetResult.
     */
    private val repository: AdidasRepository? = context.getAdidasApplication().repository
    private val disposables = CompositeDisposable()

    private val preferences = CommonPreferences(context)

    /**
     * Written with postValue because the subscription runs on an IO thread, not the main thread.
     */
    private val _forgetResult = MutableLiveData<RecentDevice?>()
    val forgetResult: LiveData<RecentDevice?> = _forgetResult

    private fun cancelWork(workName: String) {
        // Home schedules the work under these names as tags (HomeViewModel.enqueueWork).
        WorkManager.getInstance(context).cancelAllWorkByTag(workName)
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    fun forgetDevice(deviceId: String, type: BLEDevice.Type) {
        if (type == BLEDevice.Type.INFINITE) {
            Log.d("ForgetDeviceViewModel", "Cancel Infinite work")
            cancelWork("PlayTimeDailyNotification")
            cancelWork("PlayTimeWeeklyNotification")
            cancelWork("SolarDataSync")
        }
        preferences.setOnboardingDone(deviceId, false)
        repository?.let { repo ->
            val dispo = repo
                .deleteRecentDeviceById(deviceId)
                .andThen(repository.getLatestRecentDevice())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { _forgetResult.postValue(it) },
                    { _forgetResult.postValue(null) }
                )
            disposables.add(dispo)
        }
    }
}
