/*
 * Finishes the welcome step. It records terms acceptance, turns analytics on or off from the
 * quality program choice, and enables messaging and crash collection. It then posts a navigation
 * event, whose destination depends on scan permissions, whether a device address was passed in and
 * whether a device is already stored.
 */
package com.bramevel.adidasheadphones.ui.home.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.navigation.NavDirections
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.bramevel.adidasheadphones.ConnectionServiceApplication
import com.bramevel.adidasheadphones.analytics.AnalyticsTracker
import com.bramevel.adidasheadphones.model.CommonPreferences
import com.bramevel.adidasheadphones.ui.home.onboarding.WelcomeFragmentDirections
import com.bramevel.adidasheadphones.ui.utils.AppUtils
import com.bramevel.adidasheadphones.ui.utils.events.Event

/**
 * ViewModel that picks the screen to navigate to once the welcome screen is accepted.
 */
class WelcomeViewModel(application: Application) : AndroidViewModel(application) {

    private val analyticsTracker: AnalyticsTracker =
        getApplication<ConnectionServiceApplication>().analyticsTracker

    private val _navigationEvent: MutableLiveData<Event<NavDirections>> = MutableLiveData()
    val navigationEvent: LiveData<Event<NavDirections>>
        get() = _navigationEvent

    private fun hasUserData(commonPreferences: CommonPreferences): Boolean =
        commonPreferences.getCurrentDevice() != null

    private fun isDeviceAddressMissing(deviceAddress: String?): Boolean =
        deviceAddress == null

    fun startNavigation(deviceAddress: String?) {
        val application = getApplication<Application>()
        val commonPreferences = CommonPreferences(application)
        // Acceptance is persisted before navigation; getStartDestination in
        // StartDestinationViewModel reads this same flag.
        commonPreferences.setTermsAndConditionsAccepted(true)
        // Analytics are enabled only when the quality program state is ACCEPTED; any other state
        // disables them.
        analyticsTracker.setAnalyticsEnabled(commonPreferences.getQualityProgramState() == CommonPreferences.QualityProgramState.ACCEPTED)
        FirebaseMessaging.getInstance().setAutoInitEnabled(true)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)

        _navigationEvent.value = Event(
            if (AppUtils.hasScanPermissions(getApplication<Application>())) {
                // Example: with permissions granted, a null deviceAddress and a stored device, the
                // user goes straight to the second screen. A non-null address, or no stored
                // device, leads to searching with that address, which may be null.
                if (isDeviceAddressMissing(deviceAddress) && hasUserData(commonPreferences)) {
                    WelcomeFragmentDirections.globalActionSecond()
                } else {
                    WelcomeFragmentDirections.actionWelcomeFragmentToSearchingFragment()
                        .setDirectConnectAddress(deviceAddress)
                }
            } else {
                // Without scan permissions, the permission screen is shown first, and the address
                // is still attached to that navigation.
                WelcomeFragmentDirections.actionWelcomeFragmentToPermissionMissingFragment()
                    .setDeviceAddress(deviceAddress)
            }
        )
    }
}
