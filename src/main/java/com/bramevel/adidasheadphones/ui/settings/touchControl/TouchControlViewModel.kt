/*
 * Links the BLE service's touch-control state to the UI. When the service status emits true, it
 * subscribes to the device's touch-control state and asks for a refresh. All subscriptions live in
 * one CompositeDisposable, which is cleared with the view model.
 */
package com.bramevel.adidasheadphones.ui.settings.touchControl

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import connection.BleConnectionController
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.SerialDisposable

class TouchControlViewModel(context: Application) : AndroidViewModel(context) {

  private val bleManager = BleConnectionController(context)
  private val disposables: CompositeDisposable = CompositeDisposable()
  private val touchLockSubscription = SerialDisposable().also { disposables.add(it) }
  private val connectionState = MutableLiveData<Boolean>()
  val connectionStateLiveData: LiveData<Boolean>
    get() = connectionState

  init {
    disposables.add(bleManager.observeServiceStatus()
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe {
        if(it){
          subscribeToBleState()
        }
      })
  }

  private fun subscribeToBleState() {
    bleManager.getService()?.getGattWrapper()?.observeTouchLockState()
      ?.observeOn(AndroidSchedulers.mainThread())
      ?.subscribe { value ->
        connectionState.value = !value
      }?.let {
        touchLockSubscription.set(it)
      }
    bleManager.getService()?.getGattWrapper()?.resetTouchLock()
  }

  override fun onCleared() {
    super.onCleared()
    disposables.clear()
  }

  fun setTouchControlEnabled(isEnabled: Boolean) {
    connectionState.value = isEnabled
    // Updates the LiveData at once, then sends the inverted value to match subscribeToBleState;
    // without a service, only the LiveData changes.
    bleManager.getService()?.getGattWrapper()?.setTouchLock(!isEnabled)
  }
}
