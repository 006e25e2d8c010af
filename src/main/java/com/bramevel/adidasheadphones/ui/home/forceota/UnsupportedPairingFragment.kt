/*
 * Shows a Compose screen for an unsupported pairing, where the user can either open system
 * settings or forget the device. After its view is created, it reports to the inherited viewModel
 * that the screen was shown. It then observes that model's one-shot events: go to the forced
 * update screen, show the ready-to-continue update dialog, and reconnect a device. Forgetting
 * first disconnects, then asks a second, fragment-scoped view model to forget, and that model's
 * result is passed back to the inherited one. The back button is routed into the same forget path.
 */
package com.bramevel.adidasheadphones.ui.home.forceota

import android.content.ActivityNotFoundException
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.ui.home.onboarding.BaseOnboardingFragment
import com.bramevel.adidasheadphones.ui.modal.viewmodels.ForgetDeviceViewModel
import com.bramevel.adidasheadphones.ui.utils.AppUtils
import com.bramevel.adidasheadphones.ui.utils.navigateSafely
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice

class UnsupportedPairingFragment : BaseOnboardingFragment() {

    /**
     * Scoped to this fragment and separate from the inherited viewModel, it handles forgetting and
     * reports back through forgetResult.
     */
    private val forgetDeviceViewModel: ForgetDeviceViewModel by viewModels()

    override fun getDestinationId(): Int = R.id.unsupportedPairingFragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs every time the view is created, not only on the fragment's first creation.
        viewModel.onUnsupportedPairingDisplayed()

        viewModel.navigateToForceOTA.observe(viewLifecycleOwner) { event ->
            event.getContentIfNotHandled()?.let {
                // The event's content becomes the navigation argument for the forced update
                // screen.
                val action =
                    UnsupportedPairingFragmentDirections.actionUnsupportedPairingFragmentToForceOTAFragment(
                        it
                    )
                navigateSafely(action)
            }
        }

        viewModel.showForceOtaDialog.observe(viewLifecycleOwner) { event ->
            event.getContentIfNotHandled()?.let { deviceId ->
                val bundle = Bundle().apply {
                    putString("deviceId", deviceId)
                    putString(
                        "type",
                        ForceOTADialogFragment.DialogType.READY_TO_CONTINUE.toString()
                    )
                }

                val forceOTADialogFragment = ForceOTADialogFragment().apply {
                    arguments = bundle
                }
                // The dialog is shown in the parent fragment manager under DIALOG_TAG, so it can
                // be found there by that tag.
                forceOTADialogFragment.show(parentFragmentManager, ForceOTADialogTags.DIALOG_TAG)
            }
        }

        viewModel.reconnectToTheDevice.observe(viewLifecycleOwner) { blEDevice ->
            if (!blEDevice.hasBeenHandled) {
                blEDevice.getContentIfNotHandled()?.run {
                    viewModel.connectDevice(this, true)
                }
            }
        }

        // Every forget result is passed straight to toRecentDevice, with no handled check.
        forgetDeviceViewModel.forgetResult.observe(viewLifecycleOwner) { blEDevice ->
            viewModel.switchToRecentDevice(blEDevice)
        }
    }

    /** Back from the Bluetooth settings: the headsets still connected decide whether the update can go on. */
    override fun onResume() {
        super.onResume()
        viewModel.loadConnectedDevices()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        setHasOptionsMenu(true)

        // This enabled callback catches back presses while the fragment lasts, so pressing
        // back forgets the device instead of leaving the screen.
        requireActivity().onBackPressedDispatcher.addCallback(
            this, // the view does not exist yet in onCreateView
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    forgetDevice()
                }
            }
        )

        // Both screen actions are passed as references to the private methods below.
        return ComposeView(requireContext()).apply {
            setContent {
                UnsupportedPairingScreen(
                    settingsAction = ::openDeviceSettings,
                    cancelAction = ::forgetDevice
                )
            }
        }
    }

    private fun openDeviceSettings() {
        try {
            // If no activity handles the primary settings intent, or starting it throws
            // NullPointerException, the fallback intent is started instead, and a failure there is
            // not caught.
            startActivity(AppUtils.createBluetoothSettingsIntent())
        } catch (e: ActivityNotFoundException) {
            startActivity(AppUtils.createSettingsIntent())
        } catch (e: NullPointerException) {
            startActivity(AppUtils.createSettingsIntent())
        }
    }

    private fun forgetDevice() {
        Log.d("UnsupportedPairingFragment", "forgetDevice")
        // The disconnect runs before the forget request, and the outcome arrives later through
        // forgetResult, which is observed in onViewCreated.
        viewModel.disconnectDevice()
        forgetDeviceViewModel.forgetDevice(
            viewModel.getCurrentDeviceId() ?: return,
            BLEDevice.Type.ASLLANI_RAW
        )
    }
}
