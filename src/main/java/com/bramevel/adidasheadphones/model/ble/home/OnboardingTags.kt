/*
 * Log tag shared by the onboarding controller's log calls.
 */
package com.bramevel.adidasheadphones.model.ble.home

internal object OnboardingTags {
    const val TAG = "OnboardingController"
}
