/*
 * Tells which kind of permission is missing: location or Bluetooth.
 */
package com.bramevel.adidasheadphones.ui.home.onboarding

enum class MissingPermissionType {
    LOCATION, BLUETOOTH
}
