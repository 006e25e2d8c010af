/*
 * Shows a mandatory firmware-update screen built with Compose, picking its content from the OTA
 * view model's update state and sending user actions back to that view model or to confirmation
 * dialogs. The base fragment's viewModel supplies the device selection and go-home events, and the
 * update is aborted before either one takes effect. Back presses are intercepted: a finished
 * update reconnects to the connected device, while any other state asks the user to confirm
 * dropping the update. Both dialogs are the same dialog fragment under one tag, told apart only by
 * their "type" argument.
 */
package com.bramevel.adidasheadphones.ui.home.forceota

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.ui.home.onboarding.BaseOnboardingFragment
import com.bramevel.adidasheadphones.ui.modal.viewmodels.ForgetDeviceViewModel
import com.bramevel.adidasheadphones.ui.settings.ota.viewmodels.ForceOTAViewModel
import com.bramevel.adidasheadphones.ui.utils.navigateSafely
import com.bramevel.adidasheadphones.utils.setActionBarTitle
import com.bramevel.adidasheadphones.utils.setActionBarVisible
import com.bramevel.adidasheadphones.utils.setHomeAsUpEnabledFromActivity

class ForceOTAFragment : BaseOnboardingFragment() {
    private val navArgs: ForceOTAFragmentArgs by navArgs()
    private val modalViewModel: ForgetDeviceViewModel by viewModels()
    private val otaViewModel: ForceOTAViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().apply {
            setActionBarTitle(
                Sydalio.getStringForView(this, R.string.software_update_title_uc),
            )
            setHomeAsUpEnabledFromActivity(false)
            this@ForceOTAFragment.setActionBarVisible(true)
        }

        modalViewModel.forgetResult.observe(viewLifecycleOwner) { device ->
            viewModel.switchToRecentDevice(device)
        }

        viewModel.selectedDeviceLiveData.observe(viewLifecycleOwner) {
            // Only an unhandled event with a non-null device acts here, so a replayed or empty
            // selection does not cancel the update.
            if (!it.hasBeenHandled) {
                val device = it.getContentIfNotHandled()
                if (device != null) {
                    Log.d("ForceOTAFragment", "On device forgotten")
                    // The update is aborted before connecting, so it does not keep running while
                    // the app moves to another device.
                    otaViewModel.abortOta()
                    viewModel.connectDevice(device, true)
                }
            }
        }

        // Any go-home event aborts the update, whatever its value.
        viewModel.goHomeLiveData.observe(viewLifecycleOwner) {
            otaViewModel.abortOta()
        }

        // Every result event opens the failed dialog, and its payload is never inspected.
        otaViewModel.getResultEvent().observe(viewLifecycleOwner) {
            showFailedDialog()
        }
    }

    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater,
    ) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing after the super call removes every item, so no menu actions are offered while
        // this screen is shown.
        menu.clear()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Without this flag onCreateOptionsMenu is not called, and the menu would not be cleared.
        setHasOptionsMenu(true)
        // The callback is created enabled and takes over every back press, so default back
        // navigation never runs on this screen.
        requireActivity().onBackPressedDispatcher.addCallback(
            this, // the view does not exist yet in onCreateView
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    val otaCompleted = otaViewModel.isCompleted
                    if (otaCompleted) {
                        // If no device is connected, a back press after completion does nothing.
                        viewModel.connectedDevice?.let { device ->
                            viewModel.connectDevice(device, true)
                        }
                    } else {
                        showDropUpdateDialog()
                    }
                }
            },
        )
        return ComposeView(requireContext()).apply {
            setContent {
                // Each state maps to one screen, and a state not listed here renders nothing.
                when (otaViewModel.getUpdateState()) {
                    ForceOTAViewModel.UpdateState.NOT_STARTED -> {
                        // Starting from the first screen and retrying after a network failure both
                        // pass the same navigation argument, so a retry targets the device the
                        // screen was opened for.
                        UpdateRequired(
                            continueAction = { otaViewModel.startForceOta(navArgs.deviceAddress) },
                            cancelAction = { showDropUpdateDialog() },
                        )
                    }

                    ForceOTAViewModel.UpdateState.IN_PROGRESS -> {
                        FirmwareUpdating(
                            cancelAction = { showDropUpdateDialog() },
                        )
                    }

                    ForceOTAViewModel.UpdateState.COMPLETED -> {
                        UpdateSuccess(
                            continueAction = { navigateToSupportedDevice() },
                        )
                    }
                    ForceOTAViewModel.UpdateState.MISSING_NETWORK -> {
                        MissingInternet(
                            tryAgainAction = { otaViewModel.startForceOta(navArgs.deviceAddress) },
                            cancelAction = { showDropUpdateDialog() },
                        )
                    }

                    else -> {}
                }
            }
        }
    }

    private fun showDropUpdateDialog() {
        ForceOTADialogFragment().apply {
            arguments =
                Bundle().apply {
                    putString("type", ForceOTADialogFragment.DialogType.DROP_UPDATE.toString())
                }
            // Showing it on the parent fragment manager under a fixed tag is the same for both
            // dialogs, so only the type argument distinguishes them.
            show(this@ForceOTAFragment.parentFragmentManager, "force_ota_dialog")
        }
    }

    private fun showFailedDialog() {
        ForceOTADialogFragment().apply {
            arguments =
                Bundle().apply {
                    putString("type", ForceOTADialogFragment.DialogType.FAILED.toString())
                }
            show(this@ForceOTAFragment.parentFragmentManager, "force_ota_dialog")
        }
    }

    /**
     * Returns this screen's navigation destination id.
     */
    override fun getDestinationId() = R.id.forceOTAFragment

    /**
     * Called only from the success screen's continue action.
     */
    private fun navigateToSupportedDevice() {
        Log.d("ForceOTAFragment", "switchToSupportedDevice")
        val action =
            ForceOTAFragmentDirections
                .actionForceOTAFragmentToOptionalGuideMainFragment()
        navigateSafely(action)
    }
}
