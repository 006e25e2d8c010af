/*
 * Presents device-specific pairing instructions and restarts pairing on request. The primary
 * button and the back press both call startPairing, which resets pairing in the shared view model
 * and asks the fragment-scoped ForgetDeviceViewModel to forget the current device. Its
 * forgetResult is handed back through viewModel.onDeviceForgotten. A found device, delivered as an
 * Event not yet handled, is connected through the shared view model, and a failure swaps the
 * instruction group for the failure group. The secondary button opens the system pairing settings,
 * with a fallback settings screen.
 */
package com.bramevel.adidasheadphones.ui.home.onboarding

import android.content.ActivityNotFoundException
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.viewModels
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.FragmentEnablePairingModeGfpBinding
import com.bramevel.adidasheadphones.model.room.entity.RecentDevice
import com.bramevel.adidasheadphones.ui.modal.viewmodels.ForgetDeviceViewModel
import com.bramevel.adidasheadphones.ui.utils.AppUtils
import com.bramevel.adidasheadphones.ui.utils.animation.setVisibilityAnimated
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import com.bramevel.adidasheadphones.ui.utils.events.Event

open class EnablePairingModeGFPFragment : BaseOnboardingFragment() {

    /**
     * Protected so subclasses of this open class can reach the views. It is set in onCreateView
     * and used by every other method, so they must run after it.
     */
    protected lateinit var binding: FragmentEnablePairingModeGfpBinding

    /**
     * Scoped to this fragment by viewModels(), so it is created on first access and cleared
     * together with the fragment.
     */
    private val deviceViewModel: ForgetDeviceViewModel by viewModels()

    /**
     * Tries the pairing settings intent first. If no activity handles it
     * (ActivityNotFoundException) or a NullPointerException is thrown, the fallback settings
     * intent is started instead. An exception from the fallback call itself is not caught.
     */
    private fun openPairingSettings(view: View) {
        try {
            startActivity(AppUtils.createBluetoothSettingsIntent())
        } catch (ex: ActivityNotFoundException) {
            startActivity(AppUtils.createSettingsIntent())
        } catch (ex: NullPointerException) {
            startActivity(AppUtils.createSettingsIntent())
        }
    }

    /**
     * All three observers follow the view lifecycle. The forget chain runs startPairing, then
     * forgetResult, then onRecentDeviceChanged.
     */
    private fun observeViewModel() {
        viewModel.pairingFailed().observe(viewLifecycleOwner) { newFailed -> onFailureChanged(newFailed) }
        viewModel.foundDevice().observe(viewLifecycleOwner) { device -> onDeviceChanged(device) }
        deviceViewModel.forgetResult.observe(viewLifecycleOwner) { device -> onRecentDeviceChanged(device) }
    }

    /**
     * Only failed()==true acts, and the switch is one-way: no path in this class shows gfpPairing
     * again.
     */
    private fun onFailureChanged(newFailed: Event<Boolean>) {
        if (newFailed.getContentIfNotHandled() == true) {
            setVisibilityAnimated(binding.firstLayout, View.GONE)
            setVisibilityAnimated(binding.secondLayout, View.VISIBLE)
        }
    }

    /**
     * Events whose hasBeenHandled() is true are ignored, and null content is skipped. Otherwise
     * the device is passed to connectDevice with the second argument true.
     */
    private fun onDeviceChanged(device: Event<BLEDevice>) {
        if (!device.hasBeenHandled) {
            device.getContentIfNotHandled()?.let { connectDevice ->
                viewModel.connectDevice(connectDevice, true)
            }
        }
    }

    /**
     * Completes the forget step begun in startPairing by passing the forgotten record to the
     * shared view model.
     */
    private fun onRecentDeviceChanged(device: RecentDevice?) {
        viewModel.onDeviceForgotten(device)
    }

    /**
     * Fills four hint lines from the current device's type. DUPLANTIS and KALLA share one set.
     * FREEMAN, DESIR and ARNOLD have their own first two hints but reuse legacy hints 3 and 4.
     * With no current device the type is null, which falls to else, logs an error and leaves the
     * layout's own texts in place.
     */
    private fun applyHintsForDeviceType() {
        val type = viewModel.currentDevice()?.deviceType
        when (type) {
            BLEDevice.Type.OWENS -> {
                Sydalio.setTextValue(binding.secondText, Sydalio.getStringForView(
                    resources,
                    R.string.gfp_pairing_hint1_owens,
                ))
                Sydalio.setTextValue(binding.thirdText, Sydalio.getStringForView(
                    resources,
                    R.string.gfp_pairing_hint2_owens,
                ))
                Sydalio.setTextValue(binding.fourthText, Sydalio.getStringForView(
                    resources,
                    R.string.gfp_pairing_hint3_owens,
                ))
                Sydalio.setTextValue(binding.fifthText, Sydalio.getStringForView(
                    resources,
                    R.string.gfp_pairing_hint4_owens,
                ))
            }
            BLEDevice.Type.DUPLANTIS, BLEDevice.Type.KALLA -> {
                Sydalio.setTextValue(binding.secondText, Sydalio.getStringForView(
                    resources,
                    R.string.gfp_pairing_hint1_duplantis,
                ))
                Sydalio.setTextValue(binding.thirdText, Sydalio.getStringForView(
                    resources,
                    R.string.gfp_pairing_hint2_duplantis,
                ))
                Sydalio.setTextValue(binding.fourthText, Sydalio.getStringForView(
                    resources,
                    R.string.gfp_pairing_hint3_duplantis,
                ))
                Sydalio.setTextValue(binding.fifthText, Sydalio.getStringForView(
                    resources,
                    R.string.gfp_pairing_hint4_duplantis,
                ))
            }
            BLEDevice.Type.INFINITE -> {
                Sydalio.setTextValue(binding.secondText, Sydalio.getStringForView(
                    resources,
                    R.string.gfp_pairing_hint1_infinite,
                ))
                Sydalio.setTextValue(binding.thirdText, Sydalio.getStringForView(
                    resources,
                    R.string.gfp_pairing_hint2_infinite,
                ))
                Sydalio.setTextValue(binding.fourthText, Sydalio.getStringForView(
                    resources,
                    R.string.gfp_pairing_hint3_infinite,
                ))
                Sydalio.setTextValue(binding.fifthText, Sydalio.getStringForView(
                    resources,
                    R.string.gfp_pairing_hint4_infinite,
                ))
            }
            BLEDevice.Type.ASLLANI -> {
                Sydalio.setTextValue(binding.secondText, Sydalio.getStringForView(
                    resources,
                    R.string.gfp_pairing_hint1_asllani,
                ))
                Sydalio.setTextValue(binding.thirdText, Sydalio.getStringForView(
                    resources,
                    R.string.gfp_pairing_hint2_asllani,
                ))
                Sydalio.setTextValue(binding.fourthText, Sydalio.getStringForView(
                    resources,
                    R.string.gfp_pairing_hint3_asllani,
                ))
                Sydalio.setTextValue(binding.fifthText, Sydalio.getStringForView(
                    resources,
                    R.string.gfp_pairing_hint4_asllani,
                ))
            }
            BLEDevice.Type.FREEMAN -> {
                Sydalio.setTextValue(binding.secondText, Sydalio.getStringForView(
                    resources,
                    R.string.gfp_pairing_hint1_freeman,
                ))
                Sydalio.setTextValue(binding.thirdText, Sydalio.getStringForView(
                    resources,
                    R.string.gfp_pairing_hint2_freeman,
                ))
                Sydalio.setTextValue(binding.fourthText, Sydalio.getStringForView(
                    resources,
                    R.string.legacy_pairing_hint3,
                ))
                Sydalio.setTextValue(binding.fifthText, Sydalio.getStringForView(
                    resources,
                    R.string.legacy_pairing_hint4,
                ))
            }
            BLEDevice.Type.DESIR -> {
                Sydalio.setTextValue(binding.secondText, Sydalio.getStringForView(
                    resources,
                    R.string.gfp_pairing_hint1_desir,
                ))
                Sydalio.setTextValue(binding.thirdText, Sydalio.getStringForView(
                    resources,
                    R.string.gfp_pairing_hint2_desir,
                ))
                Sydalio.setTextValue(binding.fourthText, Sydalio.getStringForView(
                    resources,
                    R.string.legacy_pairing_hint3,
                ))
                Sydalio.setTextValue(binding.fifthText, Sydalio.getStringForView(
                    resources,
                    R.string.legacy_pairing_hint4,
                ))
            }
            BLEDevice.Type.ARNOLD -> {
                Sydalio.setTextValue(binding.secondText, Sydalio.getStringForView(
                    resources,
                    R.string.gfp_pairing_hint1_arnold,
                ))
                Sydalio.setTextValue(binding.thirdText, Sydalio.getStringForView(
                    resources,
                    R.string.gfp_pairing_hint2_arnold,
                ))
                Sydalio.setTextValue(binding.fourthText, Sydalio.getStringForView(
                    resources,
                    R.string.legacy_pairing_hint3,
                ))
                Sydalio.setTextValue(binding.fifthText, Sydalio.getStringForView(
                    resources,
                    R.string.legacy_pairing_hint4,
                ))
            }
            else -> Log.e("EnablePairingModeGFPFragment", "Unexpected device type: $type")
        }
    }

    /**
     * The reset always runs first. With no current device only the reset happens, so no
     * forgetResult is triggered from here.
     */
    private fun startPairing() {
        viewModel.resetPairing()
        viewModel.currentDevice()?.let {
            deviceViewModel.forgetDevice(it.deviceId, it.deviceType)
        }
    }

    private fun setupPrimaryClick() {
        binding.firstButton.setOnClickListener { onPrimaryClick(it) }
    }

    /**
     * Same path as the back press registered in onCreateView.
     */
    private fun onPrimaryClick(view: View) {
        startPairing()
    }

    private fun setupSecondaryClick() {
        binding.secondButton.setOnClickListener { openPairingSettings(it) }
    }

    override fun getDestinationId(): Int {
        return R.id.enablePairingModeGFPFragment
    }

    /**
     * Observers are attached before the hints and click handlers. These steps depend on each other
     * only in needing binding to be set.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        observeViewModel()
        applyHintsForDeviceType()
        setupPrimaryClick()
        setupSecondaryClick()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // A back press calls startPairing instead of leaving the screen, for as long as the
        // callback stays enabled (it is built with true) and its owner's lifecycle is active.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner, // removed again when this view is destroyed
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    startPairing()
                }
            },
        )
        binding = FragmentEnablePairingModeGfpBinding.inflate(inflater)
        return binding.root
    }
}
