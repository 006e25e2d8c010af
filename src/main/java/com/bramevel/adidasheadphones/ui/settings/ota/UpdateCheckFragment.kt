/*
 * Shows the firmware update check screen: the installed or available version, status texts, a
 * battery warning and a check button. Three LiveData streams of the shared OtaUpdateViewModel
 * drive it: uiState sets the version row, updateInfo sets texts and visibility, and restoreEvent
 * tells settingsViewModel the device is connected. Tapping the check button either starts the
 * update flow or, when sharedViewModel.cancelVisible is not true, navigates to
 * UpdateBtcNotConnectedFragment. Observers are tied to viewLifecycleOwner, so they stop when the
 * view is destroyed.
 */
package com.bramevel.adidasheadphones.ui.settings.ota

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.UpdateCheckBinding
import com.bramevel.adidasheadphones.ui.settings.ota.viewmodels.FirmwareUpdateStatus
import com.bramevel.adidasheadphones.ui.utils.animation.setTextWithFade
import com.bramevel.adidasheadphones.utils.setActionBarTitle
import com.bramevel.adidasheadphones.utils.setActionBarVisible
import com.bramevel.adidasheadphones.utils.setCloseIcon
import com.bramevel.adidasheadphones.utils.setHomeAsUpEnabledFromActivity
import com.bramevel.adidasheadphones.ui.utils.events.Event

open class UpdateCheckFragment : UpdateBaseFragment() {

    private lateinit var binding: UpdateCheckBinding

    private fun observeViewModel() {
        sharedViewModel.uiState.observe(viewLifecycleOwner) { updateUpToDateState(it) }
        sharedViewModel.updateInfo.observe(viewLifecycleOwner) { updateUiState(it) }
        sharedViewModel.restoreEvent.observe(viewLifecycleOwner) { event -> onNavigationEvent(event) }
    }

    private fun updateUpToDateState(uiState: FirmwareUpdateStatus?) {
        // Only Available and NotAvailable change the row; any other status leaves the indicator
        // and text as they were.
        if (uiState is FirmwareUpdateStatus.Available) {
            // Hide the up-to-date indicator
            binding.softwareUpToDateFirmwareVersion.imageView.setAlpha(0f)
            setTextWithFade(binding.softwareUpToDateFirmwareVersion.valueText, uiState.versionNumber)
        } else if (uiState == FirmwareUpdateStatus.NotAvailable) {
            // Show the up-to-date indicator
            binding.softwareUpToDateFirmwareVersion.imageView.setAlpha(1.0f)
            setTextWithFade(binding.softwareUpToDateFirmwareVersion.valueText, "")
        }
    }

    private fun updateUiState(uiState: UpdateStatus) {
        // The spinner is hidden on the first updateInfo value, and this fragment never shows it
        // again.
        binding.softwareUpdateLoading.visibility = View.GONE
        Sydalio.setTextValue(binding.softwareUpdateTitle, uiState.headline)
        Sydalio.setTextValue(binding.softwareUpdateParagraph, uiState.paragraph)
        Sydalio.setTextValue(binding.batteryWarningParagraph, uiState.batteryWarning)
        // A low battery shows the warning and disables the check button; for example, isBatteryOk
        // false makes headlineText visible and checkButton disabled.
        binding.batteryWarningParagraph.visibility = if (uiState.isBatteryOk) View.GONE else View.VISIBLE
        binding.softwareUpToDateFirmwareVersion.root.visibility = if (uiState.isUpToDate) View.VISIBLE else View.GONE
        binding.softwareUpToDateDivider.visibility = if (uiState.isUpToDate) View.VISIBLE else View.GONE
        binding.softwareAvailable.visibility =  if (uiState.isUpdateReady) View.VISIBLE else View.GONE
        binding.softwareAvailableInstall.isEnabled = uiState.isBatteryOk
        // The description text is shown only while there is no internet connection.
        binding.softwareUpdateInternetWarning.visibility = if (uiState.isInternetConnected) View.GONE else View.VISIBLE
    }

    private fun onNavigationEvent(event: Event<Unit>) {
        // Acts only when getContentIfNotHandled returns content, so an event whose content was
        // already taken triggers nothing.
        val hasHandled = event.getContentIfNotHandled() != null
        if (hasHandled) settingsViewModel.onDeviceConnected()
    }

    private fun setupCheckButton() {
        binding.softwareAvailableInstall.setOnClickListener { view -> onCheckButtonClick(view) }
    }

    private fun onCheckButtonClick(view: View?) {
        // A null value counts as not connected: only an explicit true takes the start path, and
        // anything else opens the not-connected screen.
        if (sharedViewModel.cancelVisible.value == true) {
            settingsViewModel.onDeviceConnected()
            sharedViewModel.observeStartOnConnect()
        } else {
            findNavController().navigate(UpdateCheckFragmentDirections.actionUpdateCheckFragmentToUpdateBtcNotConnectedFragment())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Enables home-as-up and turns the close icon off, the opposite of the not-connected
        // screen, and replaces the base title with one from this fragment.
        requireActivity().setHomeAsUpEnabledFromActivity(true)
        requireActivity().setActionBarTitle(Sydalio.getStringForView(this, R.string.software_update_title_uc))
        requireActivity().setCloseIcon(false)
        Sydalio.setTextValue(binding.softwareUpToDateFirmwareVersion.headerText, Sydalio.getStringForView(resources, R.string.about_this_device_firmware_uc))
        setActionBarVisible(true)
        observeViewModel()
        setupCheckButton()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = UpdateCheckBinding.inflate(inflater)
        return binding.root
    }

    override fun getLayoutResId(): Int = R.id.updateCheckFragment
}
