/*
 * Screen shown when a permission needed for scanning is missing. On Android 12 and newer it shows
 * Bluetooth permission texts, and on older versions location permission texts. Its button requests
 * the permissions the first time and opens app settings after that. Whenever the fragment resumes
 * with the required permissions held, it starts a scan for the device address from its navigation
 * arguments, which also covers coming back from app settings.
 */
package com.bramevel.adidasheadphones.ui.home.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.navArgs
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.MissingPermissionBinding
import com.bramevel.adidasheadphones.ui.home.BasePermissionFragment
import com.bramevel.adidasheadphones.ui.utils.AppUtils

class PermissionMissingFragment : BasePermissionFragment() {

    private lateinit var binding: MissingPermissionBinding
    private val navArgs: PermissionMissingFragmentArgs by navArgs()

    private fun onButtonClicked(view: View) {
        handleButtonClick()
    }

    private fun handleButtonClick() {
        // Once the permission was already asked for, only the app settings can grant it
        if (viewModel.commonPreferences.isPermissionFirstAsk()) {
            AppUtils.openAppSettings(requireActivity())
        } else {
            // The request is marked after the call whatever the user answers, so the next tap
            // always goes to app settings, even if the dialog was dismissed.
            checkAndRequestPermissions()
            viewModel.commonPreferences.setPermissionFirstAsk()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isAndroid12OrNewer()) {
            Sydalio.setTextValue(binding.firstText, Sydalio.getStringForView(this, R.string.bluetooth_permission_headline))
            Sydalio.setTextValue(binding.secondText, Sydalio.getStringForView(this, R.string.bluetooth_permission_paragraph))
            Sydalio.setTextValue(binding.button, Sydalio.getStringForView(this, R.string.bluetooth_permission_button))
        } else {
            Sydalio.setTextValue(binding.firstText, Sydalio.getStringForView(this, R.string.and_allow_location_headline_uc))
            Sydalio.setTextValue(binding.secondText, Sydalio.getStringForView(this, R.string.and_allow_location_paragraph))
            Sydalio.setTextValue(binding.button, Sydalio.getStringForView(this, R.string.and_allow_location_button_uc))
        }
        binding.button.setOnClickListener { onButtonClicked(it) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = MissingPermissionBinding.inflate(inflater)
        return binding.root
    }

    override fun getDestinationId(): Int = R.id.permissionMissingFragment

    override fun onPermissionMissing(type: MissingPermissionType) {
    }

    /**
     * A disabled location service does not block this screen; it scans as if ready.
     */
    override fun onLocationDisabled() {
        onReadyToScan()
    }

    override fun onReadyToScan() {
        viewModel.startScan(navArgs.deviceAddress)
    }

    override fun onResume() {
        super.onResume()
        if (hasRequiredPermissions()) {
            onReadyToScan()
        }
    }
}
