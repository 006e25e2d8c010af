/*
 * Base for onboarding screens that need the scan permissions: Bluetooth (scan, advertise, connect)
 * from Android 12, location before. checkAndRequestPermissions asks for what is missing and reports
 * the outcome through the hooks: onReadyToScan when granted (onLocationDisabled first when a
 * location-based scan would find nothing because location is off), onPermissionMissing otherwise.
 */
package com.bramevel.adidasheadphones.ui.home

import android.Manifest
import android.content.Context
import android.location.LocationManager
import android.os.Build
import androidx.activity.result.contract.ActivityResultContracts
import com.bramevel.adidasheadphones.ui.home.onboarding.BaseOnboardingFragment
import com.bramevel.adidasheadphones.ui.home.onboarding.MissingPermissionType
import com.bramevel.adidasheadphones.ui.utils.AppUtils
import com.bramevel.adidasheadphones.ui.utils.requiredPermissions

abstract class BasePermissionFragment : BaseOnboardingFragment() {

    /**
     * A property initializer registers the launcher when the fragment is constructed, which is
     * early enough for the Activity Result API. The callback ignores the grant map and checks the
     * permissions again.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { onPermissionResult() }

    protected fun isAndroid12OrNewer() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

    protected fun hasRequiredPermissions() = AppUtils.hasScanPermissions(requireContext())

    /**
     * When everything is already granted, no dialog appears and the result goes through the same
     * path as after a request.
     */
    protected fun checkAndRequestPermissions() {
        if (hasRequiredPermissions()) {
            onPermissionResult()
        } else if (isAndroid12OrNewer()) {
            // From Android 12 the three Bluetooth permissions are requested, but
            // hasScanPermissions alone decides whether the result counts as granted.
            permissionLauncher.launch(
                arrayOf(
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_ADVERTISE,
                    Manifest.permission.BLUETOOTH_CONNECT
                )
            )
        } else {
            // Below Android 12, the requiredPermissions list is requested instead.
            permissionLauncher.launch(requiredPermissions)
        }
    }

    private fun onPermissionResult() {
        when {
            !hasRequiredPermissions() -> onPermissionMissing(
                if (isAndroid12OrNewer()) MissingPermissionType.BLUETOOTH else MissingPermissionType.LOCATION
            )
            // Location only matters below Android 12, where a scan with location turned off finds
            // nothing.
            !isAndroid12OrNewer() && !isLocationEnabled() -> onLocationDisabled()
            else -> onReadyToScan()
        }
    }

    private fun isLocationEnabled(): Boolean {
        val locationManager = requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // From Android 9 the system-wide location switch is read. Older versions check only the
        // GPS provider, so network-only location counts as off.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            locationManager.isLocationEnabled
        } else {
            locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        }
    }

    abstract fun onPermissionMissing(type: MissingPermissionType)

    abstract fun onLocationDisabled()

    abstract fun onReadyToScan()
}
